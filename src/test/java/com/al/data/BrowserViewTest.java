/*
 * Checks BrowserView inside a plain activity, with ShadowWebView faking history and page loads and
 * the private webView read by reflection: Back and Forward follow the history, the progress bar
 * hides once loading ends, button 20006 reloads, button 20007 hands the current address to an
 * outside viewer, only .apk links leave the page, and vertical drags hide or show the toolbar.
 */
package com.al.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {

	/**
	 * Down and event times are the same instant and x stays at 10, so only y differs between the
	 * steps of a drag.
	 */
	private static void drag(View v, int action, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void pageToolbarAndLinks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// an outside activity that views web addresses
		ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
		// The filter makes http view intents resolve to that activity, and the activity's shadow
		// records each start.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		ShadowActivity outside = shadowOf(activity);

		BrowserView browser = new BrowserView(activity);
		activity.setContentView(browser);
		WebView web = ReflectionHelpers.getField(browser, "webView");
		ShadowWebView shadow = shadowOf(web);
		// before any page loads there is no address: open in browser does nothing
		browser.findViewById(20007).performClick();
		assertNull(outside.getNextStartedActivity());
		// A successful load with an empty history leaves both history buttons disabled.
		shadow.performSuccessfulPageLoadClientCallbacks();
		assertFalse(browser.backButton.isEnabled());
		assertFalse(browser.forwardButton.isEnabled());

		// Two entries with the second one current give a page that can go back but not forward.
		shadow.pushEntryToHistory("http://127.0.0.1/a");
		shadow.pushEntryToHistory("http://127.0.0.1/b");
		browser.loadUrl("http://127.0.0.1/b");
		assertEquals("http://127.0.0.1/b", web.getUrl());
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
		// The bar, shown at 40 percent, is hidden and Back enabled only after the main looper's
		// queued work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, browser.progressBar.getVisibility());
		assertTrue(browser.backButton.isEnabled());
		assertFalse(browser.forwardButton.isEnabled());

		browser.backButton.performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		// The button states are read again on a progress callback; after one goBack the first
		// entry is current, so Back is off and Forward on.
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(browser.backButton.isEnabled());
		assertTrue(browser.forwardButton.isEnabled());
		browser.forwardButton.performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		browser.findViewById(20006).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		browser.findViewById(20007).performClick();
		assertEquals("http://127.0.0.1/b", outside.getNextStartedActivity().getDataString());

		// only an .apk link goes outside
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/c.html"));
		assertNull(outside.getNextStartedActivity());
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/app.apk");
		assertEquals("http://127.0.0.1/app.apk", outside.getNextStartedActivity().getDataString());

		// dragging up past the dead zone hides the toolbar, dragging down shows it again
		drag(web, MotionEvent.ACTION_DOWN, 300);
		// A 10 px move stays inside the dead zone, while the 100 px move up that follows passes
		// it, so the zone lies between those two sizes.
		drag(web, MotionEvent.ACTION_MOVE, 290);
		assertEquals(View.VISIBLE, browser.toolbar.getVisibility());
		drag(web, MotionEvent.ACTION_MOVE, 200);
		assertEquals(View.GONE, browser.toolbar.getVisibility());
		// A fresh down resets the start point, so the next 100 px move down is measured from y
		// 200.
		drag(web, MotionEvent.ACTION_DOWN, 200);
		drag(web, MotionEvent.ACTION_MOVE, 300);
		assertEquals(View.VISIBLE, browser.toolbar.getVisibility());
	}
}

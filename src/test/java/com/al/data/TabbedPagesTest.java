package com.al.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TabbedPagesTest {

	/** A web page that counts its activations. */
	static class Page extends BrowserView {
		int activated;
		Page(Activity activity) {
			super(activity);
		}
		@Override
		public void activate() {
			activated++;
		}
	}

	private static void touch(ViewGroup tab, int action) {
		long t = SystemClock.uptimeMillis();
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	private static boolean marked(TabBar tabs, int i) {
		return ((ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(i)).getChildAt(0).isSelected();
	}

	@Test
	public void tabsSelectPages() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList pages = new ArrayList();
		for (int i = 0; i < 3; i++)
			pages.add(new Page(activity));
		SearchResultView view = new SearchResultView(activity, null, false, pages, 1);
		TabBar tabs = new TabBar(activity, view, false);
		view.setTabBar(tabs);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(tabs);
		root.addView(view);
		activity.setContentView(root);

		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		ViewGroup list = (ViewGroup) view.getChildAt(0);
		assertTrue(((Page) pages.get(1)).activated > 0);
		assertEquals(0, ((Page) pages.get(2)).activated);
		assertTrue(marked(tabs, 1));
		assertEquals(list.getWidth(), list.getScrollX());

		ViewGroup third = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(2);
		touch(third, MotionEvent.ACTION_DOWN);
		assertEquals(0, third.getChildAt(1).getVisibility());
		touch(third, MotionEvent.ACTION_UP);
		assertEquals(2 * list.getWidth(), list.getScrollX());
		assertEquals(1, ((Page) pages.get(2)).activated);
		assertTrue(marked(tabs, 2));
		assertFalse(marked(tabs, 1));
		assertFalse(third.getChildAt(1).isShown());
	}
}

/*
 * Builds a SearchResultView of three Page views that count their activations, links it to a TabBar
 * in both directions, and checks that the start page, tab taps and horizontal swipes keep the
 * scroll position, the selected tab and page activation in step. touch and swipe send raw
 * MotionEvents at y 5, and marked reads whether a tab's first child is selected.
 */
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

	private static void touch(ViewGroup view, int action, int x) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; the final 0 is the meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 5, 0));
	}

	/**
	 * Down at fromX, moves to the midpoint and on to toX, then up at toX.
	 */
	private static void swipe(ViewGroup list, int fromX, int toX) {
		touch(list, MotionEvent.ACTION_DOWN, fromX);
		touch(list, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
		touch(list, MotionEvent.ACTION_MOVE, toX);
		touch(list, MotionEvent.ACTION_UP, toX);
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
		// The last argument opens page 1; the page list is raw-typed.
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
		// Each page is one list width wide, so page 1 sits at scrollX equal to the width.
		assertEquals(list.getWidth(), list.getScrollX());

		ViewGroup third = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(2);
		touch(third, MotionEvent.ACTION_DOWN, 5);
		// Pressing a tab shows its second child, and releasing hides it again.
		assertEquals(0, third.getChildAt(1).getVisibility());
		touch(third, MotionEvent.ACTION_UP, 5);
		assertEquals(2 * list.getWidth(), list.getScrollX());
		assertEquals(1, ((Page) pages.get(2)).activated);
		assertTrue(marked(tabs, 2));
		assertFalse(marked(tabs, 1));
		assertFalse(third.getChildAt(1).isShown());

		// a swipe right turns back a page, a swipe left on the last page stays there
		int w = list.getWidth();
		int activated = ((Page) pages.get(1)).activated;
		// A right swipe returns to page 1 and activates it once more.
		swipe(list, w / 4, w * 3 / 4);
		assertEquals(w, list.getScrollX());
		assertEquals(activated + 1, ((Page) pages.get(1)).activated);
		assertTrue(marked(tabs, 1));
		// The first left swipe goes to page 2; the second finds no later page and stays.
		swipe(list, w * 3 / 4, w / 4);
		swipe(list, w * 3 / 4, w / 4);
		assertEquals(2 * w, list.getScrollX());
		assertTrue(marked(tabs, 2));
		assertFalse(marked(tabs, 1));
	}
}

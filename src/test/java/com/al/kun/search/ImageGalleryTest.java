/*
 * Tests ImageGallery under Robolectric: loading items, the indicator row drawn with the normal and
 * selected bitmaps, replacing an item in place, and that a short quick swipe moves the selection
 * by one item in either direction. indicators records the draw order through a Canvas subclass,
 * and swipe pumps the looper with a hand-moved clock until the fling ends.
 */
package com.al.kun.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryTest {

	private static Bitmap bitmap(int w) {
		return Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
	}

	/** The indicator bitmaps that one draw of the gallery puts down, in order. */
	private static ArrayList indicators(ImageGallery gallery, final Bitmap normal, final Bitmap selected) {
		final ArrayList drawn = new ArrayList();
		gallery.draw(new Canvas(bitmap(400)) {
			@Override
			public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
				// Only the two indicator bitmaps are recorded, o for selected and . for normal;
				// item images are skipped.
				if (b == normal || b == selected)
					drawn.add(b == selected ? "o" : ".");
			}
		});
		return drawn;
	}

	/** A short quick swipe: down, two moves and up within 30 ms. */
	private static void swipe(ImageGallery gallery, float x, float dx) {
		// Events at 0, 10, 20 and 30 ms at x, x+dx and x+2dx, then up at x+2dx.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			gallery.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], x + dx * Math.min(i, 2), 50, 0));
		// the fling reposts itself at once, so the clock is moved by hand until it settles
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// At most 200 steps of 16 ms, which is 3.2 s of clock time.
		for (int i = 0; i < 200 && !looper.isIdle(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			looper.runOneTask();
		}
	}

	@Test
	public void itemsIndicatorsAndOneItemPerFling() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageGallery gallery = new ImageGallery(activity, 100);
		Bitmap normal = bitmap(10), selected = bitmap(10);
		gallery.setBitmaps(normal, selected);
		// setBitmaps gives the indicator bitmaps density 240.
		assertEquals(240, normal.getDensity());
		// a touch on an empty gallery has no item to fade
		ImageGallery empty = new ImageGallery(activity, 100);
		activity.setContentView(empty);
		// This touch must not throw even though there is no item.
		empty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		ArrayList items = new ArrayList();
		for (int i = 0; i < 3; i++)
			items.add(bitmap(50));
		gallery.setItems(items);
		activity.setContentView(gallery);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, gallery.getCount());
		// Three indicators, with the first one selected.
		assertEquals("[o, ., .]", indicators(gallery, normal, selected).toString());

		Bitmap replacement = bitmap(50);
		gallery.replaceItem(replacement, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// replaceItem updates both the adapter item and the ImageView tagged with that position.
		assertSame(replacement, gallery.getItemAtPosition(1));
		ImageView view = (ImageView) gallery.findViewWithTag(1);
		assertSame(replacement, ((BitmapDrawable) view.getDrawable()).getBitmap());

		// a fast swipe to the left moves on by one item only
		swipe(gallery, 200, -20);
		// A 40-pixel leftward swipe moves the selection from 0 to 1.
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals("[., o, .]", indicators(gallery, normal, selected).toString());
		swipe(gallery, 200, 20);
		// The matching right swipe returns the selection to item 0.
		assertEquals(0, gallery.getSelectedItemPosition());
	}
}

/*
 * Drives ThumbnailView through its progress bar, its faded bitmap copy and its flight animation.
 * Native graphics mode is used so bitmap pixels are real. The thumb sits at x 100 and a 40-wide
 * target view at x 200. A flight adds an overlay to the window's decor view, found by the id
 * Integer.MAX_VALUE, and that overlay must be removed once the animation ends.
 */
package com.al.kun.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailViewTest {

	@Test
	public void progressGrayCopyAndFlight() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ThumbnailView thumb = new ThumbnailView(activity);
		FrameLayout root = new FrameLayout(activity);
		FrameLayout.LayoutParams at100 = new FrameLayout.LayoutParams(50, 50);
		at100.leftMargin = 100;
		root.addView(thumb, at100);
		View cart = new View(activity);
		FrameLayout.LayoutParams at200 = new FrameLayout.LayoutParams(40, 40);
		at200.leftMargin = 200;
		root.addView(cart, at200);
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		// The test relies on child order: index 1 is the progress bar and index 0 is the image.
		ProgressBar bar = (ProgressBar) thumb.getChildAt(1);
		thumb.showProgress(40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		TextView status = new TextView(activity);
		// A status view bound after showProgress is expected to show the current value at once, 40
		// as "40%".
		thumb.bindStatusText(status);
		assertEquals("40%", status.getText().toString());
		thumb.hideProgress();
		assertEquals(View.GONE, bar.getVisibility());

		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		thumb.setBitmap(red, "thumbnailTest");
		ImageView image = (ImageView) thumb.getChildAt(0);
		int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1);
		// a faded copy: every channel lifted towards gray
		assertNotEquals(Color.RED, pixel);
		assertEquals(Color.green(pixel), Color.blue(pixel));
		// Pure red has 0 in green and blue, so both are lifted alike to about 71, checked within
		// 1.
		assertEquals(71, Color.green(pixel), 1);

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int before = decor.getChildCount();
		// With null there is no target, yet an overlay is still added and then removed.
		thumb.flyFrom(null);
		assertEquals(before + 1, decor.getChildCount());
		ViewGroup overlay = (ViewGroup) decor.findViewById(Integer.MAX_VALUE);
		assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) overlay.getChildAt(0)).getScaleType());
		// once the flight is over its overlay is gone
		for (int i = 0; i < 100; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(before, decor.getChildCount());

		// towards a view: from x 100 to the right end of the view at x 200, 40 wide
		thumb.flyFrom(cart);
		ImageView copy = (ImageView) ((ViewGroup) decor.findViewById(Integer.MAX_VALUE)).getChildAt(0);
		// The end listener and the translation target are read by reflection from Android's
		// private fields mListener and mToXValue, so these lines depend on those field names.
		FlyEndListener wobbleEnd = ReflectionHelpers.getField(copy.getAnimation(), "mListener");
		Animation sideways = wobbleEnd.animationSet.getAnimations().get(2);
		// The third animation in the set is taken to be the sideways move. Its 140 is 240, the
		// cart's right end, minus 100, the thumb's x.
		assertEquals(140f, (Float) ReflectionHelpers.getField(sideways, "mToXValue"), 0);
	}
}

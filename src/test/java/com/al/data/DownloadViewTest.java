/*
 * Exercises DownloadView in a plain activity, reading its private widgets by reflection: the
 * count, type, star, description and size labels, screenshot thumbnails feeding a gallery that
 * Back closes, a popup menu whose items report their tags to one click listener, tips that toast
 * once and then show a badge, and the labels and icon overlay for each download state. setUp
 * builds a fresh activity and view for every test; the last test renders the screen to a PNG and
 * checks its pixels.
 */
package com.al.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.al.kun.search.ImageGallery;
import com.al.kun.search.ThumbnailView;
import com.al.kun.util.AssetImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadViewTest {

	private Activity activity;
	private DownloadView view;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new DownloadView(activity, 0);
		activity.setContentView(view);
	}

	private String text(String field) {
		return ((TextView) ReflectionHelpers.getField(view, field)).getText().toString();
	}

	/**
	 * Holds only for an ImageView showing a BitmapDrawable; it returns the very bitmap shown, so
	 * assertSame can compare it with the one passed in.
	 */
	private static Bitmap shown(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	@Test
	public void detailsScreenshotsMenuAndStates() {
		view.setCount(12);
		assertEquals("12次", text("countText"));
		TextView type = ReflectionHelpers.getField(view, "typeText");
		// An empty type hides the type label, and a non-empty one shows it with that text.
		view.setType("");
		assertEquals(View.GONE, type.getVisibility());
		view.setType("game");
		assertEquals(View.VISIBLE, type.getVisibility());
		assertEquals("game", type.getText().toString());
		// assertSame passing means AssetImageLoader hands back one cached drawable per index; with
		// 2 stars the second star shows image 29 and the third image 30.
		view.updateStars(2);
		ArrayList stars = ReflectionHelpers.getField(view, "starViews");
		assertSame(AssetImageLoader.loadDrawable(activity, 29), ((ImageView) stars.get(1)).getDrawable());
		assertSame(AssetImageLoader.loadDrawable(activity, 30), ((ImageView) stars.get(2)).getDrawable());
		// fewer stars empty the rest again, here and in a list row
		view.updateStars(1);
		assertSame(AssetImageLoader.loadDrawable(activity, 30), ((ImageView) stars.get(1)).getDrawable());
		// A list row follows the same rule: after 4 stars and then 2, the second row star keeps
		// image 29 and the third goes back to 30.
		DownloadItemView row = new DownloadItemView(activity);
		row.setStars(4);
		row.setStars(2);
		ArrayList rowStars = ReflectionHelpers.getField(row, "stars");
		assertSame(AssetImageLoader.loadDrawable(activity, 29), ((ImageView) rowStars.get(1)).getDrawable());
		assertSame(AssetImageLoader.loadDrawable(activity, 30), ((ImageView) rowStars.get(2)).getDrawable());
		view.setDescription("about");
		assertEquals("about", text("descriptionText"));
		// In state 0 the action label carries the size: 1536 bytes is 1536 / 1024 = 1.5 in kbUnit.
		view.setFileSize(1536);
		view.onStateChanged(0, 0);
		assertEquals("下载 1.5" + StringDecoder.kbUnit, text("actionText"));

		// Three slots are made and only slot 1 gets a real bitmap, so slot 2 keeps the placeholder
		// bitmap of image 25 and the gallery holds the same bitmap at position 1.
		view.setImageCount(3);
		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		view.setImageAt(shot, 1);
		ViewGroup thumbs = (ViewGroup) ((ViewGroup) ReflectionHelpers.getField(view, "thumbBar")).getChildAt(0);
		assertEquals(3, thumbs.getChildCount());
		assertSame(shot, shown(thumbs.getChildAt(1)));
		assertSame(AssetImageLoader.loadBitmap(activity, 25), shown(thumbs.getChildAt(2)));
		assertEquals(3, view.gallery.getCount());
		assertSame(shot, view.gallery.getItemAtPosition(1));

		// a thumbnail opens the gallery on its screenshot; Back closes it
		thumbs.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, view.galleryContainer.getVisibility());
		assertEquals(2, view.gallery.getSelectedItemPosition());
		// Back reports it was handled while the gallery is open; the container is gone only after
		// looper time passes, and a second Back returns false because nothing is left to close.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, view.galleryContainer.getVisibility());
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_BACK, null));

		final ArrayList tags = new ArrayList();
		view.setClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tags.add(v.getTag());
			}
		});
		((View) ReflectionHelpers.getField(view, "menuButton")).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View tip = ReflectionHelpers.getField(view, "tipIcon");
		assertEquals(View.GONE, tip.getVisibility());
		popup.getContentView().findViewWithTag(21).performClick();
		popup.getContentView().findViewWithTag(22).performClick();
		((View) ReflectionHelpers.getField(view, "downloadButton")).performClick();
		// Both menu items and the download button reach the same listener, with tags 21, 22 and 1
		// in click order.
		assertEquals("[21, 22, 1]", tags.toString());
		view.showTip("x");
		view.showTip("y");
		// Two tips give only one toast, carrying the first text between tipPrefix and tipSuffix;
		// the badge takes over after it.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(StringDecoder.tipPrefix + "x" + StringDecoder.tipSuffix, ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tip.getVisibility());

		ThumbnailView icon = ReflectionHelpers.getField(view, "iconView");
		// Child 0 of the icon is its image and child 1 the progress bar; plain keeps the idle
		// drawable to compare against.
		ProgressBar bar = (ProgressBar) icon.getChildAt(1);
		Object plain = ((ImageView) icon.getChildAt(0)).getDrawable();
		// State 1 shows the progress label, a visible bar at the given 30 and a different icon
		// drawable; state 2 shows the error label, hides the bar and puts the same idle drawable
		// back.
		view.onStateChanged(1, 30);
		assertEquals(StringDecoder.progressLabel, text("actionText"));
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(30, bar.getProgress());
		assertFalse(plain == ((ImageView) icon.getChildAt(0)).getDrawable());
		view.onStateChanged(2, 0);
		assertEquals(StringDecoder.errorLabel, text("actionText"));
		assertEquals(View.GONE, bar.getVisibility());
		assertSame(plain, ((ImageView) icon.getChildAt(0)).getDrawable());
		// States 4 and 3 both end on the done label.
		view.onStateChanged(4, 0);
		assertEquals(StringDecoder.doneLabel, text("actionText"));
		view.onStateChanged(3, 0);
		assertEquals(StringDecoder.doneLabel, text("actionText"));
	}

	@Test
	public void aTipBeforeTheMenuShowsOnItsBadge() {
		// A tip shown before the menu was ever opened is not lost: opening the menu then shows the
		// badge.
		view.showTip("x");
		assertEquals(1, ShadowToast.shownToastCount());
		((View) ReflectionHelpers.getField(view, "menuButton")).performClick();
		assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(view, "tipIcon")).getVisibility());
	}

	@Test
	public void sizesAndGalleryTaps() {
		// Sizes round up: 100.2 bytes shows as 101 in byteUnit.
		view.setFileSize(100.2f);
		view.onStateChanged(0, 0);
		assertEquals("下载 101" + StringDecoder.byteUnit, text("actionText"));

		view.setImageCount(2);
		view.onThumbSelected(1);
		ImageGallery gallery = view.gallery;
		// The gallery needs a layout pass from the looper before it has a selected view to click.
		shadowOf(Looper.getMainLooper()).idle();
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, view.galleryContainer.getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsItsPlaceholders() throws Exception {
		view.setCount(12);
		view.setType("game");
		view.updateStars(3);
		view.setDescription("about");
		view.setImageCount(3);
		View decor = activity.getWindow().getDecorView();
		// The decor is measured and laid out at 480 by 800 by hand, then drawn into a bitmap of
		// that size and saved under target.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		File png = new File("target/download-view.png");
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// the default icon's placeholder shows where the icon sits
		View icon = ReflectionHelpers.getField(view, "iconView");
		int[] at = new int[2];
		icon.getLocationInWindow(at);
		Bitmap art = AssetImageLoader.loadBitmap(activity, 16);
		assertEquals(art.getPixel(art.getWidth() / 2, art.getHeight() / 2),
				screen.getPixel(at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2));
		// Every fourth pixel in each direction is sampled, 120 by 200 = 24000 points; more than 10
		// distinct colours shows the screen is far from a flat fill.
		HashSet colours = new HashSet();
		for (int y = 0; y < 800; y += 4)
			for (int x = 0; x < 480; x += 4)
				colours.add(screen.getPixel(x, y));
		assertTrue(colours.size() > 10);
	}
}

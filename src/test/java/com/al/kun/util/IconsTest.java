/*
 * Checks three bitmap helpers with native graphics so pixels are real. SyntheticIcons builds icons
 * for known names and caches them. GrayscaleIcons makes faded copies cached by path.
 * FileBitmapLoader reads image files only while external storage is mounted.
 */
package com.al.kun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.al.data.StringDecoder;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void syntheticIconsAnswerTheirNames() {
		String[] names = { StringDecoder.orangeTriangleIconName, StringDecoder.pinkTriangleIconName,
				StringDecoder.orangeStarIconName, StringDecoder.grayStarIconName, StringDecoder.searchIconName,
				SyntheticIcons.defaultLabel };
		for (String name : names) {
			// Every listed name must resolve, including the default label itself.
			assertNotNull(name, SyntheticIcons.loadIcon(context, name, SyntheticIcons.defaultLabel));
		}
		// assertSame demands the very same object on a second call, so the icon comes from a
		// cache.
		assertSame(SyntheticIcons.loadIcon(context, names[0], SyntheticIcons.defaultLabel),
				SyntheticIcons.loadIcon(context, names[0], SyntheticIcons.defaultLabel));
		// An unknown name returns null even though a default label is passed.
		assertNull(SyntheticIcons.loadIcon(context, "unknown", SyntheticIcons.defaultLabel));
	}

	@Test
	public void grayscaleCopiesAreCachedByPath() {
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap gray = GrayscaleIcons.getCachedGrayscale(red, "/a.png");
		int pixel = gray.getPixel(1, 1);
		// each channel is faded towards gray: a fifth of it plus 70.8
		assertEquals(121, Color.red(pixel), 1);
		assertEquals(70, Color.green(pixel), 1);
		// The source still reads red, so the gray version is a separate bitmap.
		assertEquals(Color.RED, red.getPixel(1, 1));
		// Once a path is cached the bitmap argument is not needed: null returns the copy made for
		// /a.png, while an uncached path with null gives null.
		assertSame(gray, GrayscaleIcons.getCachedGrayscale(null, "/a.png"));
		assertNull(GrayscaleIcons.getCachedGrayscale(null, "/b.png"));
	}

	@Test
	public void fileBitmapsComeFromMountedStorage() throws Exception {
		// The file goes under the app's external files folder, so reading it hangs on the shadowed
		// storage state set below.
		File file = new File(context.getExternalFilesDir(null), "icon.png");
		Bitmap bitmap = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(FileBitmapLoader.decodeFile(context, file.getPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 6 is the width of the 6 by 3 PNG written above.
		assertEquals(6, FileBitmapLoader.loadBitmap(context, file.getPath()).getWidth());
		assertNotNull(FileBitmapLoader.loadDrawable(context, file.getPath()));
		// A missing file gives null rather than an exception.
		assertNull(FileBitmapLoader.loadBitmap(context, file.getPath() + ".none"));
	}
}

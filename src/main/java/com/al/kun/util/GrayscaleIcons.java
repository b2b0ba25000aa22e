/*
 * Makes dimmed, low-contrast copies of bitmaps through a color matrix and caches them by file path
 * in soft references. toDrawable wraps a bitmap in a drawable scaled against a 240 dpi baseline,
 * using a screen density read once.
 */
package com.al.kun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class GrayscaleIcons {

	private static Map grayCache = new HashMap();
	private static int screenDensity;

	public static Bitmap getCachedGrayscale(Bitmap bitmap, String filePath) {
		// A null or empty path falls back to a single shared key. After the first such call, every
		// unnamed bitmap gets back that same cached copy for as long as its reference holds.
		if (filePath == null || "".equals(filePath)) {
			filePath = "icon";
		}

		if (grayCache.containsKey( filePath)) {
			SoftReference ref = (SoftReference) grayCache.get(filePath);
			Bitmap gray = (Bitmap) ref.get();
			if (gray != null) {
				return gray;
			}
		}

		Bitmap gray = null;
		// With a null bitmap and no cached copy, the result is null and nothing is stored.
		if (bitmap != null) {
			gray = GrayscaleIcons.desaturate(bitmap, 0);
			grayCache.put(filePath, new SoftReference(gray));
		}
		return gray;
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		if (screenDensity == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.densityDpi;
		}
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		int targetDensity = (int) (screenDensity * (screenDensity * 1.f / DisplayMetrics.DENSITY_HIGH));
		drawable.setTargetDensity(targetDensity);
		return drawable;
	}

	public static Bitmap desaturate(Bitmap src, int bias) {
		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap dest = null;
		try {
			dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dest);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			float offset = 70.8f;
			float scale = .2f;
			// Each color channel becomes 0.2 times itself plus 70.8, with no mixing between
			// channels, and alpha is copied unchanged. A channel of 255 becomes about 122 and a
			// channel of 0 becomes 70.8, so every color is squeezed into a dim, narrow band.
			cm.set(new float[] { scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0, scale, 0, offset, 0, 0, 0, 1, 0 });
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			canvas.drawBitmap(src, 0, 0, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}
}

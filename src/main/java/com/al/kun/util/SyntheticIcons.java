/*
 * Draws small icons in code rather than loading them. A name selects an upward triangle, a
 * five-point star, a magnifying glass or a rotated text badge, and loadIcon caches the resulting
 * drawables by name in soft references. Drawables are scaled against a 240 dpi baseline, using a
 * screen density read once into a static field.
 */
package com.al.kun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.al.data.StringDecoder;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SyntheticIcons {

	private static Map bitmapCache = new HashMap();
	private static Map drawableCache = new HashMap();
	public static final String defaultLabel = StringDecoder.badgeLabel;
	private static int screenDensity;

	/**
	 * The defaultLabel parameter hides the static field of the same name. The badge is drawn only
	 * when iconName equals the label passed in. Any other unrecognised name, or running out of
	 * memory while drawing, gives null.
	 */
	private static Bitmap createIcon(Context context, String iconName, String defaultLabel) {
		try {
			if ( StringDecoder.orangeTriangleIconName.equals(iconName) ) {
				return SyntheticIcons.createTriangleIcon(0xffde6400);
			} else if (StringDecoder.pinkTriangleIconName.equals(iconName) ) {
				return SyntheticIcons.createTriangleIcon(0xfff89797);
			} else if ( StringDecoder.orangeStarIconName.equals(iconName) ) {
				return SyntheticIcons.createStarIcon(0xffff8400);
			} else if ( StringDecoder.grayStarIconName.equals(iconName)) {
				return SyntheticIcons.createStarIcon(0xffd1d1d1);
			} else if ( StringDecoder.searchIconName.equals(iconName)) {
				return SyntheticIcons.createSearchIcon(0xffffffff);
			} else {
				if ( !defaultLabel.equals(iconName) ) {
					return null;
				}
				return SyntheticIcons.createTextBadge(defaultLabel);
			}
		}  catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The cache key is iconName alone, so a later call with a different defaultLabel still gets
	 * the cached badge. Null results are not cached.
	 */
	public static Drawable loadIcon(Context context, String iconName, String defaultLabel) {
		if (drawableCache.containsKey(iconName)) {
			SoftReference ref = (SoftReference) drawableCache.get(iconName);
			Drawable cached = (Drawable) ref.get();
			if (cached != null) {
				return cached;
			}
		}
		Bitmap bitmap = SyntheticIcons.createIcon(context, iconName, defaultLabel);
		if (bitmap == null) {
			return null;
		}
		Drawable drawable = SyntheticIcons.toDrawable(context, bitmap);
		drawableCache.put(iconName, new SoftReference(drawable));
		return drawable;
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		if (screenDensity == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.densityDpi;
		}
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// At 240 dpi the target stays 240, and at 320 dpi it becomes (int)(320 * 1.333) = 426.
		int targetDensity = (int) (screenDensity * (screenDensity * 1.f / DisplayMetrics.DENSITY_HIGH));
		drawable.setTargetDensity(targetDensity);
		return drawable;
	}

	/**
	 * The bitmap is 24 by 12 pixels. The path runs from the top-centre point (12, 0) to both
	 * bottom corners, so the triangle fills the full width.
	 */
	public static Bitmap createTriangleIcon(int color) {
		Bitmap bitmap = Bitmap.createBitmap(24, 12,  Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		Path path = new Path();
		path.moveTo(12, 0);
		path.lineTo(0, 12);
		path.lineTo(24, 12);
		path.close();
		canvas.drawPath(path, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	/**
	 * Points are laid out on a 25-unit grid and scaled by 0.7. The bitmap side is (int) 17.5 = 17,
	 * so the points at 17.5 fall just past the right and bottom edges. The path crosses itself,
	 * and the default winding fill paints the centre pentagon as well as the five tips.
	 */
	private static Bitmap createStarIcon(int color) {
		float scale = .7f;
		int w = (int) (25f * scale);
		int h = (int) (25f * scale);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setTextSize(18);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		Path path = new Path();
		path.moveTo(0, 8 * scale);
		path.lineTo(25 * scale, 8 * scale);
		path.lineTo(4 * scale, 25 * scale);
		path.lineTo(13 * scale, 0 * scale);
		path.lineTo(21 * scale, 25 * scale);
		path.lineTo(0, 8 * scale);
		canvas.drawPath(path, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	/**
	 * The circle at (18, 18) with radius 14 and a 7-pixel stroke spans 0.5 to 35.5. The handle
	 * runs diagonally from (28, 25) to (40, 37) and then turns to (38, 39). The gradient is laid
	 * out over 100 pixels, so inside this 45-pixel bitmap it stays short of the white end.
	 */
	private static Bitmap createSearchIcon(int color) {
		int w = 45;
		int h = 45;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, 0, 100, 100, 0xffcbcccd, 0xfffdfdfd, Shader.TileMode.MIRROR);
		paint.setTextSize(18);
		paint.setShader(shader);
		paint.setStrokeWidth(7f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		canvas.drawCircle(18, 18, 14, paint);
		Path path = new Path();
		path.moveTo(28, 25);
		path.lineTo(28, 25);
		path.lineTo(40, 37);
		path.lineTo(38, 39);
		canvas.drawPath(path, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	public static Bitmap createTextBadge(String text) {
		int w = 50;
		int h = 50;
		Bitmap bitmap = Bitmap.createBitmap(w, h,  Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0);
		canvas.drawBitmap(bitmap, 0, 0, null);
		Paint paint = new Paint();
		int bgColor = 0xffff4a12;
		paint.setColor(bgColor);
		paint.setTextSize(16);
		paint.setAntiAlias(true);
		Path path = new Path();
		path.moveTo(0, 36);
		path.lineTo(72, 36);
		path.lineTo(48, 12);
		path.lineTo(12, 12);
		path.close();
		// After the rotation and then the translation, a path point (x, y) lands at ((x - 36 + y)
		// * 0.707, (y - x + 36) * 0.707). So the base corner (0, 36) lands at (0, 50.9) and the
		// corner (72, 36) at (50.9, 0), turning the trapezoid into a ribbon across the top-left
		// corner.
		canvas.rotate(-45f);
		canvas.translate(-36, 0);
		canvas.drawPath(path, paint);
		paint.setColor(0xffffffff);
		// The text uses the same transformed frame, so its baseline starts near (9.9, 32.5) and
		// runs up and to the right along the ribbon.
		canvas.drawText(text, 20, 30, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}
}

/*
 * Decodes image files from device storage by path, but only while external storage reports as
 * mounted. Bitmaps and density-scaled drawables are cached by path in soft references. loadBitmap
 * goes through its cache to decodeFile. loadDrawable decodes again on each cache miss and scales
 * the drawable the same way toDrawable does. Both read the screen density once into a shared
 * static field.
 */
package com.al.kun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class FileBitmapLoader {
	private static Map bitmapCache = new HashMap();
	private static Map drawableCache = new HashMap();
	private static int screenDensity;

	/**
	 * url is used as a file path. A null result is not cached, so a missing or undecodable file is
	 * tried again on every call.
	 */
	public static Bitmap loadBitmap(Context context, String url) {
		if (bitmapCache.containsKey(url)) {
			SoftReference ref = (SoftReference) bitmapCache.get(url);
			Bitmap cached = (Bitmap) ref.get();
			if (cached != null) {
				return cached;
			}
		}
		Bitmap bitmap = decodeFile(context, url);
		if (bitmap != null) {
			bitmapCache.put(url, new SoftReference(bitmap));
			return bitmap;
		}
		return bitmap;
	}

	/**
	 * Returns null when external storage is not mounted, when no file exists at the path, on a
	 * read error, or when memory runs out. In the last case gc is only requested.
	 */
	public static Bitmap decodeFile(Context context, String url) {
		Bitmap ret = null;
		FileInputStream in = null;
		// Is an external SD card present ? 
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			boolean exists = false;
			try {
				File file = new File(url);
				exists = file.exists();
				if (!exists) {
					return null;
				}
				in = new FileInputStream(url);
				ret = BitmapFactory.decodeStream(in);
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (IOException e) {
				ret = null;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return ret;
	}

	public static Drawable loadDrawable(Context context, String url) {
		if (drawableCache.containsKey(url)) {
			SoftReference ref = (SoftReference) drawableCache.get(url);
			Drawable cached = (Drawable) ref.get();
			if (cached != null) {
				return cached;
			}
		}
		// The bitmap cache is bypassed here, so a path that loadBitmap already holds is still
		// decoded again.
		Bitmap bitmap = decodeFile(context, url);
		if (bitmap == null) {
			return null;
		}
		if ( screenDensity == 0 ) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.densityDpi;
		}
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// The density squared is divided by 240: 320 dpi gives (int)(320 * 1.333) = 426, and 160
		// gives 106.
		int targetDensity = (int) (screenDensity * (screenDensity * 1.f / DisplayMetrics.DENSITY_HIGH));
		drawable.setTargetDensity(targetDensity);
		drawableCache.put(url, new SoftReference(drawable));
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
		int targetDensity = (int) (screenDensity * (screenDensity * 1.f / DisplayMetrics.DENSITY_HIGH));
		drawable.setTargetDensity(targetDensity);
		return drawable;
	}
}

/*
 * Decodes images stored back to back in one packed asset, finding each by an index into a table of
 * end offsets. Results are cached as soft references, so the collector may drop them under memory
 * pressure. loadBitmap caches raw bitmaps. loadDrawable and loadHighDensityDrawable each decode a
 * bitmap, scale it against a 240 or 320 dpi baseline, and keep it in their own cache. The screen
 * density is read once and kept in a static field that both conversions share.
 */
package com.al.kun.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.al.data.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class AssetImageLoader {
	/**
	 * Keys are image indexes. When a soft reference is cleared, its entry stays in the map until
	 * that index is decoded again and the entry is overwritten.
	 */
	private static Map bitmapCache = new HashMap();
	private static Map drawableCache = new HashMap();
	// High-density drawables are kept apart, so an index loaded at both densities keeps each scale.
	private static Map highDensityCache = new HashMap();
	/**
	 * Zero means not yet read. The first conversion call fills it from the default display.
	 */
	private static int screenDensity;
	private static Map assetOffsets = new HashMap();
	// End offsets of the images inside the packed asset file, 0 first
	private static final int[] assetSeekOffsets = {0, 1072, 2163, 3218, 3541, 4520, 4520, 4904, 5926, 6201, 6574, 7828,
			9234, 10616, 11710, 12932, 13276, 13276, 14415, 15061, 15667, 16290, 16933, 17579, 18813, 19644, 19795, 19942,
			19942, 20309, 20668, 20668, 21314, 21963, 22609, 23678, 24729, 25703, 26660, 27818, 27818, 27818, 28137, 28458};

	/**
	 * A null decode result is not cached, so a failing index is decoded again on every call.
	 */
	public static Bitmap loadBitmap(Context context, int index) {
		if (bitmapCache.containsKey(index)) {
			SoftReference ref = (SoftReference) bitmapCache.get(index);
			Bitmap cached = (Bitmap) ref.get();
			if (cached != null) {
				return cached;
			}
		}

		Bitmap bitmap = AssetImageLoader.decodeAsset(context, index);
		if (bitmap != null) {
			bitmapCache.put(index, new SoftReference(bitmap));
			return bitmap;
		}
		return bitmap;
	}

	/**
	 * The index must be from 1 up to one less than the table length, because the table is read at
	 * index-1 and at index. For example, index 3 skips 2163 bytes and reads 3218 - 2163 = 1055.
	 */
	public static Bitmap decodeAsset(Context context, int index) {
		Bitmap ret = null;
		InputStream in = null;
		try {
			AssetManager mgr = context.getAssets();
			in = mgr.open(StringDecoder.imageArchiveAsset);
			// skip and read may each stop short, so both go on until done or the stream ends.
			long skip = assetSeekOffsets[index - 1];
			long skipped;
			while (skip > 0 && (skipped = in.skip(skip)) > 0) {
				skip -= skipped;
			}
			// Two equal neighbouring offsets give a length of 0, and decoding an empty buffer
			// yields null.
			int len = assetSeekOffsets[index] - assetSeekOffsets[index - 1];
			byte[] buf = new byte[len];
			int off = 0;
			int read;
			// If the stream ends early, the rest of buf stays zero and is still passed to the
			// decoder.
			while (off < len && (read = in.read(buf, off, len - off)) > 0) {
				off += read;
			}
			ret = BitmapFactory.decodeByteArray(buf, 0, buf.length);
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
		return ret;
	}

	/**
	 * A cache miss decodes directly, not through loadBitmap, so the bitmap cache is neither read
	 * nor filled here.
	 */
	public static Drawable loadDrawable(Context context, int index) {
		if (drawableCache.containsKey(index)) {
			SoftReference ref = (SoftReference) drawableCache.get(index);
			Drawable cached = (Drawable) ref.get();
			if (cached != null) {
				return cached;
			}
		}
		Bitmap bitmap = decodeAsset(context, index);
		if (bitmap == null) {
			return null;
		}
		Drawable drawable = toLowDensityDrawable(context, bitmap);
		drawableCache.put(index, new SoftReference(drawable));
		return drawable;
	}

	public static Drawable toLowDensityDrawable(Context context, Bitmap bitmap) {
		if (screenDensity == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.densityDpi;
		}
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// The target grows with the square of the density over 240: 160 dpi gives (int)(160 *
		// 0.667) = 106, 240 stays 240, and 320 gives 426.
		int targetDensity = (int) (screenDensity * (screenDensity * 1.f / DisplayMetrics.DENSITY_HIGH));
		drawable.setTargetDensity(targetDensity);
		return drawable;
	}

	public static Drawable loadHighDensityDrawable(Context context, int index) {
		if (highDensityCache.containsKey(index)) {
			SoftReference ref = (SoftReference) highDensityCache.get(index);
			Drawable cached = (Drawable) ref.get();
			if (cached != null) {
				return cached;
			}
		}
		Bitmap bitmap = decodeAsset(context, index);
		if (bitmap == null) {
			return null;
		}
		Drawable drawable = toHighDensityDrawable(context, bitmap);
		highDensityCache.put(index, new SoftReference(drawable));
		return drawable;
	}

	public static Drawable toHighDensityDrawable(Context context, Bitmap bitmap) {
		if (screenDensity == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.densityDpi;
		}
		BitmapDrawable drawable =  new BitmapDrawable(bitmap);
		// This uses the same squared scaling against 320: 320 dpi stays 320, 240 gives 180, and
		// 480 gives 720.
		int targetDensity = (int) (screenDensity * (screenDensity * 1.f / DisplayMetrics.DENSITY_XHIGH));
		drawable.setTargetDensity(targetDensity);
		return drawable;
	}
}

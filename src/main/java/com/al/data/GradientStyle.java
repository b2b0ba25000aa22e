package com.al.data;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

/**
 * The shading of DownloadView's button area. Nothing in the program names a style, so every style
 * gets the same light shade.
 */
class GradientStyle {
	GradientDrawable bottomGradient;

	GradientStyle(DownloadView downloadView, int style) {
		// Light gray at the top, shading to a darker gray at the bottom.
		bottomGradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFFF5F5F5, 0xFFDADADA });
	}
}

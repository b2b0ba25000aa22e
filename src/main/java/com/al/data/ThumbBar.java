/*
 * Shows bitmaps in one horizontal row inside a scroll view and reports taps by position. addThumbs
 * appends image views tagged with their positions, setThumb swaps a bitmap in place, and onClick
 * hands the tapped view's tag to whichever listener was set last.
 */
package com.al.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Scrolling row of screenshot thumbnails; each thumbnail is tagged with its index, which a tap
 * hands to the listener.
 */
public class ThumbBar extends HorizontalScrollView implements OnClickListener {

	private LinearLayout row;
	private OnThumbSelectedListener listener;

	public ThumbBar(Context context) {
		super(context);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setListener(OnThumbSelectedListener listener) {
		this.listener = listener;
	}

	public void addThumbs(List<Bitmap> thumbs) {
		for (Bitmap b : thumbs) {
			ImageView thumb = new ImageView(getContext());
			thumb.setImageBitmap(b);
			// Read before addView, so the first thumb gets 0 and a later call continues from the
			// current count.
			thumb.setTag(row.getChildCount());
			thumb.setOnClickListener(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = Utils.dpToPx(getContext(), 10);
			row.addView(thumb, lp);
		}
	}

	/**
	 * index must name an existing thumb; otherwise getChildAt gives null.
	 */
	public void setThumb(Bitmap thumb, int index) {
		((ImageView) row.getChildAt(index)).setImageBitmap(thumb);
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onThumbSelected((Integer) v.getTag());
	}
}

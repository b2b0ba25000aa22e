/*
 * Feeds ImageGallery one ImageView per bitmap in a raw list, with the list index as the item id.
 * setItems replaces the list and asks the gallery to refresh. ImageGallery.replaceItem edits the
 * list returned by getItems in place.
 */
package com.al.kun.search;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.al.kun.util.AssetImageLoader;

import java.util.ArrayList;
import java.util.List;

class ImageAdapter extends BaseAdapter {
	
	final ImageGallery gallery;
	@SuppressWarnings("rawtypes")
	List items = new ArrayList();
	
	ImageAdapter(ImageGallery gallery) {
		this.gallery = gallery;
	}
	
	@SuppressWarnings("rawtypes")
	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@SuppressWarnings("rawtypes")
	public List getItems() {
		return items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// New views are square, with itemSize on each side taken from the gallery; recycled
			// views keep their earlier settings.
			convertView = new ImageView(gallery.getContext());
			((ImageView)convertView).setAdjustViewBounds(true);
			((ImageView)convertView).setScaleType(ImageView.ScaleType.FIT_CENTER);
			((ImageView)convertView).setLayoutParams(new Gallery.LayoutParams(gallery.itemSize,
					gallery.itemSize));
		}
		// The position tag lets ImageGallery find an item's view with findViewWithTag.
		convertView.setTag(position);
		// Every list element must be a Bitmap, or this cast throws.
		Bitmap b = (Bitmap)this.items.get(position);
		Drawable d = AssetImageLoader.toLowDensityDrawable(this.gallery.getContext(), b);
		((ImageView)convertView).setImageDrawable(d);
		return convertView;
	}

}

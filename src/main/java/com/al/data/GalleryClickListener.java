package com.al.data;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * A tap on a gallery image closes the gallery.
 */
class GalleryClickListener implements OnItemClickListener {
	final DownloadView owner;
	GalleryClickListener(DownloadView downloadView) {
		owner = downloadView;
	}

	/**
	 * Every position does the same: the tap only closes the gallery.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		owner.hideGallery();
	}
}

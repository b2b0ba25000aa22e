/*
 * Forwards every click on the view it is attached to into DownloadView.showMenu.
 */
package com.al.data;

import android.view.View;
import android.view.View.OnClickListener;

class ClickDelegate implements OnClickListener {
	final DownloadView target;
	ClickDelegate(DownloadView downloadView) {
		target = downloadView;
	}

	@Override
	public void onClick(View v) {
		target.showMenu();
	}
}

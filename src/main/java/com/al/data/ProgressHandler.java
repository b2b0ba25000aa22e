package com.al.data;

import android.os.Handler;

/**
 * DownloadView's handler; it keeps the view it belongs to.
 */
class ProgressHandler extends Handler {
	/**
	 * Made on the creating thread's looper, so its messages run there.
	 */
	final DownloadView owner;
	ProgressHandler(DownloadView downloadView) {
		owner = downloadView;
	}
}

/*
 * Hands the end of an animation to DownloadView. Only onAnimationEnd acts, setting the owner's
 * galleryContainer to GONE; the start and repeat callbacks do nothing.
 */
package com.al.data;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Hides the gallery overlay when its closing animation ends.
 */
class HideAnimationListener implements AnimationListener {
	final DownloadView owner;
	HideAnimationListener(DownloadView downloadView) {
		owner = downloadView;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Waiting for the end keeps the container on screen while the closing animation runs.
		owner.galleryContainer.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
}

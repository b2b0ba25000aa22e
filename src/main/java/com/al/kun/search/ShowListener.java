package com.al.kun.search;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Shows the flying copy while the set runs and hides it with GONE at the end. The copy stays in
 * the overlay.
 */
class ShowListener implements AnimationListener {

	final View view;
	final ThumbnailView owner;
	
	ShowListener(ThumbnailView owner,View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		this.view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		this.view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

}

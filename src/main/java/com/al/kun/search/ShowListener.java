package com.al.kun.search;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Shows the flying copy while the set runs; at the end it hides it with GONE and removes its
 * overlay.
 */
class ShowListener implements AnimationListener {

	final View view;
	final ThumbnailView owner;
	
	ShowListener(ThumbnailView owner,View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		this.view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.view.setVisibility(View.GONE);
		// The flight is over, so the overlay that holds the copy leaves the decor view.
		ViewGroup overlay = (ViewGroup) this.view.getParent();
		((ViewGroup) overlay.getParent()).removeView(overlay);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

}

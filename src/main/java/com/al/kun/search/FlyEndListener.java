/*
 * Chains two animations on ThumbnailView's flying copy. When the first animation starts it makes
 * the view visible, and when that animation ends it starts the stored AnimationSet on
 * animatedView. ThumbnailView passes the same view as both targets.
 */
package com.al.kun.search;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;

class FlyEndListener implements AnimationListener {


	final View view;
	final View animatedView;
	final AnimationSet animationSet;
	final ThumbnailView owner;
	
	FlyEndListener(ThumbnailView owner,View view, View animatedView,AnimationSet animationSet) {
		this.owner = owner;
		this.view = view;
		this.animatedView = animatedView;
		this.animationSet = animationSet;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		this.view.setVisibility(View.VISIBLE);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		this.animatedView.startAnimation(this.animationSet);
	}

}

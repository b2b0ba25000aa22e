/*
 * Shows a thumbnail image with a thin progress bar along its bottom edge, and can launch a copy of
 * the image that flies to another view or moves away by the screen's size. flyFrom makes a fresh
 * ImageView, and flyTo puts it on a transparent full-screen layer added to the Activity's decor
 * view. flyTo then runs a short wobble whose end listener, FlyEndListener, starts a combined spin,
 * move and fade. ShowListener hides the copy and removes that layer when the set ends. The context
 * must be an Activity for the flight to work.
 */
package com.al.kun.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.al.data.Utils;
import com.al.kun.util.AssetImageLoader;
import com.al.kun.util.GrayscaleIcons;

public class ThumbnailView extends FrameLayout {

	private Context context;
	private ImageView sourceView;
	private ProgressBar progressBar;
	private ImageView flyingView;
	private ViewGroup overlay;
	private int[] windowLocation;

	public ThumbnailView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		sourceView = new ImageView(context);
		sourceView.setId(1000);
		{
			sourceView.setImageDrawable(AssetImageLoader.loadDrawable(context,16));
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(sourceView, lp);

		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		// Has to come after the ProgressBar is created; the bar stays hidden until showProgress.
		styleProgress();
		progressBar.setVisibility(View.GONE);

		lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				Utils.dpToPx(context,5));
		// A 5 dp bar centred along the bottom, 3 dp above the edge.
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		lp.bottomMargin = Utils.dpToPx(context,3);
		addView(progressBar, lp);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowLocation = new int[2];
		sourceView.getLocationOnScreen(windowLocation);
	}

	private void flyTo(View view, View destView, int[] location) {
		overlay = attachOverlay();
		view = placeView(this.overlay, view, location);

		int[] dest = new int[2];
		int xOffset = 0, yOffset = 0;
		if (destView != null) {
			destView.getLocationInWindow(dest);
			// Offsets are relative to the start point. Example: start at x 100, destination at
			// x 600, width 80 moves the copy 580 px right.
			xOffset = dest[0] - location[0] + destView.getMeasuredWidth();
			yOffset = dest[1] - location[1];
		} else {
			// With no destination, the copy is moved by the full display width and height, down
			// and to the right.
			WindowManager wm = (WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			xOffset = display.getWidth();
			yOffset = display.getHeight();
		}

		// The pivot is the middle of the view itself, so this 10-degree turn wobbles 1.5 cycles
		// around the centre.
		CycleInterpolator ci = new CycleInterpolator(1.5f);
		RotateAnimation ra = new RotateAnimation(0, 10f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);// rotating
		ra.setDuration(500);
		ra.setInterpolator(ci);
		// The wobble plays first, and FlyEndListener starts the set below only when it ends, so
		// the flight follows 500 ms of shaking.
		view.startAnimation(ra);

		TranslateAnimation tx = new TranslateAnimation(0, xOffset, 0, 0);
		tx.setInterpolator(new LinearInterpolator());
		tx.setRepeatCount(0);
		tx.setFillAfter(true);
		
		TranslateAnimation ty = new TranslateAnimation(0, 0, 0, yOffset);
		ty.setInterpolator(new AccelerateInterpolator());
		ty.setRepeatCount(0);
		tx.setFillAfter(true);

		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);// alpha
		
		RotateAnimation spin = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);// rotating
		
		// false keeps each child's own interpolator. Linear x with accelerating y bends the path
		// into a falling curve, while the copy spins once and fades out.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		animationSet.addAnimation(spin);// add rotating
		animationSet.addAnimation(ty);// add translate y
		animationSet.addAnimation(tx);// add translate x
		animationSet.addAnimation(aa);
		// Applies the 500 ms to every child, so spin, move and fade finish together.
		animationSet.setDuration(500);
		animationSet.setAnimationListener(new ShowListener(this,view));
		
		ra.setAnimationListener(new FlyEndListener(this,view,
				view,animationSet));
	}

	/**
	 * Each flight adds its own transparent full-screen layer over the Activity's content;
	 * ShowListener's end callback takes it away again.
	 */
	private ViewGroup attachOverlay() {
		ViewGroup decorView = (ViewGroup) ((Activity) this.context)
				.getWindow().getDecorView();
		
		LinearLayout layer = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		layer.setLayoutParams(lp);
		layer.setId(Integer.MAX_VALUE);
		layer.setBackgroundResource(android.R.color.transparent);
		decorView.addView(layer);
		return layer;
	}
	

	private View placeView(ViewGroup parent, View view, int location[]) {
		int x = location[0];
		int y = location[1];

		// Only a parentless view is added, and it then gets the thumbnail's current drawable as
		// its background. The margins below place its top-left corner at the given coordinates
		// inside the layer.
		if (view.getParent() == null) {
			view.setBackgroundDrawable(sourceView.getDrawable());
			parent.addView(view);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);

		return view;
	}

	/**
	 * Each call builds a new copy that starts from the thumbnail's current window position; a null
	 * destView sends it off by the display size.
	 */
	public void flyFrom(View destView) {
		flyingView = new ImageView(context);
		flyingView.setScaleType(ScaleType.FIT_XY);
		int[] location = new int[2];
		sourceView.getLocationInWindow(location);

		flyTo(flyingView, destView, location);
	}

	public void setImage(Drawable image) {
		if (image != null)
			sourceView.setImageDrawable(image);
	}

	public void setBitmap(Bitmap bm,String key) {
		// Shows a grayscale version taken from GrayscaleIcons by key; if either step returns null,
		// the current image stays.
		Bitmap gray = GrayscaleIcons.getCachedGrayscale(bm, key);
		if(gray != null) {
			Drawable drawable = GrayscaleIcons.toDrawable(context, gray);
			if (drawable != null)
				sourceView.setImageDrawable(drawable);
		}
	}

	public void showProgress(int percentage) {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(percentage);
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Shows the given view in place of the image; null only clears the image.
	 */
	public void setView(View view) {
		// Index 0 places the view beneath the image and the progress bar; each call adds another
		// view and earlier ones stay.
		sourceView.setImageDrawable(null);
		if (view != null)
			addView(view, 0);
	}

	public void setResource(int resId) {
		sourceView.setImageResource(resId);
	}

	/**
	 * Back to the default image, with no progress.
	 */
	public void reset() {
		sourceView.setImageDrawable(AssetImageLoader.loadDrawable(context,16));
		progressBar.setProgress(0);
		hideProgress();
	}

	/**
	 * Shows the current progress in the given text.
	 */
	public void bindStatusText(TextView text) {
		// Example: progress 40 shows 40%.
		text.setText(progressBar.getProgress() + "%");
	}

	private void styleProgress() {
		// Eight values, an x and a y radius for each corner, round every corner by 7 px.
		float[] radii = { 7, 7, 7, 7, 7, 7, 7, 7 };

		GradientDrawable bar = new GradientDrawable(Orientation.LEFT_RIGHT,
				new int[] { 0xff006ab6, 0xff1e90ff, 0xff00a4ff });

		bar.setCornerRadii(radii);

		// The ProgressBar sets this layer's level from the progress, so the clip shows only the
		// left share: 40 of 100 shows 40% of the gradient.
		ClipDrawable clippedBar = new ClipDrawable(bar, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		GradientDrawable track = new GradientDrawable(Orientation.LEFT_RIGHT,
				new int[] { 0xffeaeaea, 0xffeaeaea, 0xffeaeaea });

		track.setCornerRadii(radii);

		Drawable[] progresses = new Drawable[2];
		progresses[0] = track;
		progresses[1] = clippedBar;

		LayerDrawable progress = new LayerDrawable(progresses);
		// These ids tell ProgressBar which layer is the track and which is the clipped progress.
		progress.setId(0, android.R.id.background);
		progress.setId(1, android.R.id.progress);
		progressBar.setProgressDrawable(progress);
		progressBar.invalidate();
	}
}

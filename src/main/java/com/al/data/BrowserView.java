/*
 * Builds an embedded browser panel: a WebView inside a RelativeLayout, with a thin progress bar
 * and a bottom toolbar holding back, forward, refresh and hand-off buttons. All four buttons share
 * this view's onClick, which switches on the ids assigned in initViews, so those ids and the
 * switch must stay in step. The WebView gets a WebProgressClient and a BrowserClient that both
 * hold this view, and a ScrollTouchListener that writes touchDownY and scrollDelta here and slides
 * the toolbar out or back with the two animation factories at the end. Back and forward start
 * disabled, and enableButton and disableButton swap their icons by id.
 */
package com.al.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.al.kun.util.AssetImageLoader;

import java.util.List;

public class BrowserView extends LinearLayout implements OnClickListener, Activatable {
	private WebView webView;
	Activity activity;
	ProgressBar progressBar;
	LinearLayout toolbar;
	ImageButton backButton, forwardButton;
	private Drawable backIcon, backIconDisabled;
	private Drawable forwardIcon, forwardIconDisabled;
	/**
	 * Shared with ScrollTouchListener: the Y of the last ACTION_DOWN and the signed distance of
	 * the latest move from it, in pixels.
	 */
	int touchDownY, scrollDelta;
	ObjectCallback loader = null;
	
	public BrowserView(Activity activity) {
		super(activity);
		this.activity = activity;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		initViews(activity);	
	}
	
	public void initViews(Context context) {
		RelativeLayout container;
		container = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);	
		// Indeterminate horizontal bar, 8 px tall, placed above the view with id 20003. That id is
		// given to the toolbar later in this method, which still works because RelativeLayout
		// resolves the rule by id at layout time.
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);	
		RelativeLayout.LayoutParams progressBarLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,8);
		progressBarLp.addRule(RelativeLayout.ABOVE,20003);
    	progressBar.setId(20004);
		progressBar.setIndeterminate(true);
		container.addView(progressBar, progressBarLp);	
		webView = new WebView(context);
		webView.setPadding(0,0,0,0);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(0xFFFFFFFF);
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		// applyZoom reads webView, so it has to run after the WebView is created.
		applyZoom();
		webView.setWebChromeClient(new WebProgressClient(this));
		webView.setWebViewClient(new BrowserClient(this));
		
		
		RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		webViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// 20004 is the progress bar's id. The WebView shares the bottom edge with the toolbar,
		// which is added to the same container later and so is drawn over the WebView's lower
		// part.
		webViewLp.addRule(RelativeLayout.BELOW,20004);
		container.addView(webView, webViewLp);
		toolbar = new LinearLayout(context);
		toolbar.setBackgroundColor(0xFF5297be);
		toolbar.setGravity(Gravity.CENTER_VERTICAL);
		backButton = new ImageButton(context);
		backButton.setId(20001);
		// Pressed shows gray and otherwise transparent. The pressed entry comes first because
		// StateListDrawable uses the first state set that matches.
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xff777777));
		bg.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(Color.TRANSPARENT));
		backButton.setBackgroundDrawable(bg);
		
		// Two drawables are loaded from the same asset: one passed through Utils.applyGrayFilter
		// for the disabled look, and one plain.
		backIconDisabled = Utils.applyGrayFilter(AssetImageLoader.loadDrawable(activity,14),0.0f);
		backIcon = AssetImageLoader.loadDrawable(activity,14);
		backButton.setImageDrawable(backIcon);
		LinearLayout.LayoutParams toolbarLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// A weight of 1 on each of the four buttons spreads them evenly across the toolbar.
		toolbarLp.weight = 1.0f;
		toolbarLp.gravity = Gravity.CENTER;
		toolbar.addView(backButton, toolbarLp);
		backButton.setOnClickListener(this);
		
		forwardButton = new ImageButton(activity);
		forwardButton.setId(20002);
		StateListDrawable forwardBg = new StateListDrawable();
		
		forwardBg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xff777777));
		forwardBg.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(Color.TRANSPARENT));
		

		forwardButton.setBackgroundDrawable(forwardBg);
		forwardIconDisabled = Utils.applyGrayFilter(AssetImageLoader.loadDrawable(activity,15),0.0f);
		forwardIcon = AssetImageLoader.loadDrawable(activity,15);
		forwardButton.setImageDrawable(forwardIconDisabled);
		forwardButton.setOnClickListener(this);
		toolbarLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		toolbarLp.weight = 1.0f;
		toolbarLp.gravity = Gravity.CENTER;
		toolbar.addView(forwardButton, toolbarLp);
		ImageButton refreshButton = new ImageButton(context);
		refreshButton.setId(20006);
		refreshButton.setImageDrawable(AssetImageLoader.loadDrawable(context,24));
		StateListDrawable refreshBg = new StateListDrawable();
		refreshBg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xff777777));
		refreshBg.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(Color.TRANSPARENT));
		refreshButton.setBackgroundDrawable(refreshBg);
		toolbarLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		toolbarLp.weight = 1.0f;
		toolbarLp.gravity = Gravity.CENTER;
		toolbar.addView(refreshButton, toolbarLp);
		refreshButton.setOnClickListener(this);	
		
		ImageButton goButton = new ImageButton(context);
		goButton.setId(20007);
		goButton.setImageDrawable(AssetImageLoader.loadDrawable(context,18));
		StateListDrawable goBg = new StateListDrawable();
		goBg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xff777777));
		goBg.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(Color.TRANSPARENT));
		goButton.setBackgroundDrawable(goBg);
		toolbarLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		toolbarLp.weight = 1.0f;
		toolbarLp.gravity = Gravity.CENTER;
		toolbar.addView(goButton, toolbarLp);
		goButton.setOnClickListener(this);	
		
  
		toolbar.setId(20003);
		RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(toolbar,toolbarParams);
		// Both navigation buttons start disabled. This also replaces the back button's plain icon,
		// set above, with its gray copy, while the forward button already shows the gray one.
		disableButton(forwardButton);
		disableButton(backButton);

		this.addView(container);
		webView.setOnTouchListener(new ScrollTouchListener(this));
	}
	/**
	 * Maps screen density to the WebView's default zoom. Low and medium density give CLOSE and
	 * high gives FAR; any other value keeps MEDIUM, for example 320 dpi. A 240 dpi screen matches
	 * DENSITY_HIGH, so it gets FAR.
	 */
	public void applyZoom() {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		 int dpi = metrics.densityDpi;
		 ZoomDensity zoom = ZoomDensity.MEDIUM;
		 switch (dpi) {
		 case DisplayMetrics.DENSITY_LOW:
		  zoom = ZoomDensity.CLOSE;
		  break;
		 case DisplayMetrics.DENSITY_MEDIUM:
		  zoom = ZoomDensity.CLOSE;
		  break;
		 case DisplayMetrics.DENSITY_HIGH:
		  zoom = ZoomDensity.FAR;
		  break;
		 }
		 webView.getSettings().setDefaultZoom(zoom);
		}
	@Override
	public void onClick(View v) {
		// The cases match the ids set in initViews: 20001 back, 20002 forward, 20006 refresh and
		// 20007 open elsewhere. 20005 finishes the host activity, and any other id does nothing.
		switch (v.getId()) {
			case 20001:
				// The history check turns the click into a no-op when there is no earlier page.
				if (webView.canGoBack())
					webView.goBack();
				break;
			case 20002:
				if (webView.canGoForward())
					webView.goForward();
				break;
			case 20005:
				activity.finish();
				break;
			case 20006:
				reload();
				break;
			case 20007:
				openInBrowser();
				break;
			default:
		}
	}
	
	private void reload(){
		webView.reload();
	}
	
	/**
	 * Hands the WebView's current URL to an activity that handles ACTION_VIEW for it. Nothing
	 * happens when there is no URL yet or when queryIntentActivities finds no handler, so
	 * startActivity is only called when a target exists.
	 */
	private void openInBrowser() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		String url = webView.getUrl();
		if (url == null)
			return;
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		List resolveInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
		if (resolveInfo != null && resolveInfo.size() != 0)
			activity.startActivity(intent);
	}
	/**
	 * Does the same resolution check as openInBrowser, but for a given URL. BrowserClient calls it
	 * for links ending in .apk.
	 */
	void openExternal(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		List resolveInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
		if (resolveInfo != null && resolveInfo.size() != 0)
			activity.startActivity(intent);
	}
	
	void loadUrl(String url){
		webView.loadUrl(url);
	}
	
	/**
	 * Makes a toolbar button enabled and clickable again. Only back and forward get their
	 * full-color icon back; other ids change only their state.
	 */
	void enableButton(ImageButton button) {
		button.setEnabled(true);
		button.setClickable(true);
		
		switch (button.getId()) {
			case 20001:
				button.setImageDrawable(backIcon);
				break;
			case 20002:
				button.setImageDrawable(forwardIcon);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Mirror of enableButton: back and forward get their gray icons, and other buttons are only
	 * made unclickable.
	 */
	void disableButton(ImageButton button) {
		button.setEnabled(false);
		button.setClickable(false);
		
		switch (button.getId()) {
			case 20001:
				button.setImageDrawable(backIconDisabled);
				break;
			case 20002:
				button.setImageDrawable(forwardIconDisabled);
				break;
			default:
				break;
		}
	}
	/**
	 * Loads url in the WebView as a POST with postData as the body, such as the bytes from
	 * FormBuilder.toBytes.
	 */
	public void postUrl(String url, byte[] postData) {
		webView.postUrl(url, postData);
	}
	@Override
	public void activate() {
	}
	/**
	 * Moves the view from its place down by its own full height (Y from 0 to 1.0 relative to
	 * itself) over 500 ms. ScrollTouchListener uses it to slide the toolbar off the bottom before
	 * hiding it.
	 */
	final AnimationSet slideDownAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}
	/**
	 * The reverse move, from one own height below back into place over 500 ms. It plays after the
	 * toolbar is made visible again.
	 */
	final AnimationSet slideUpAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}
}

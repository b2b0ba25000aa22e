/*
 * Watches touches on the WebView and hides the toolbar after an upward drag of more than 13 dp, or
 * shows it again after a downward drag of more than 13 dp. The gesture state is kept in
 * BrowserView's fields.
 */
package com.al.data;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class ScrollTouchListener implements OnTouchListener {
	final BrowserView browser;
	ScrollTouchListener(BrowserView browserView) {
		browser = browserView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		int y = (int)event.getY();
		
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				browser.touchDownY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				browser.scrollDelta = y - browser.touchDownY;
				break;
		}

		// dragging up hides the toolbar, dragging down shows it again
		if(browser.scrollDelta < Utils.dpToPx(browser.activity,-13)) {
			if(browser.toolbar.getVisibility() != View.GONE) {
				browser.toolbar.startAnimation(browser.slideDownAnimation());
				browser.toolbar.setVisibility(View.GONE);
			}
			
		} else if(browser.scrollDelta > Utils.dpToPx(browser.activity,13)) {
			if(browser.toolbar.getVisibility() != View.VISIBLE) {
				browser.toolbar.setVisibility(View.VISIBLE);
				browser.toolbar.startAnimation(browser.slideUpAnimation());
			} 
		}
		// Returning false leaves the event to the WebView, so the page keeps scrolling while the
		// toolbar toggles.
		return false;	
	}
}

package com.al.data;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the progress bar while a page loads, hides it when done, and enables back and forward as
 * the page's history allows.
 */
class WebProgressClient extends WebChromeClient {
	final BrowserView browser;
	WebProgressClient(BrowserView browserView) {
		browser = browserView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Back and forward are rechecked on every progress call, not only at 100, so they follow
		// the history as soon as it changes during a load.
		browser.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		if (view.canGoBack())
			browser.enableButton(browser.backButton);
		else
			browser.disableButton(browser.backButton);
		if (view.canGoForward())
			browser.enableButton(browser.forwardButton);
		else
			browser.disableButton(browser.forwardButton);
	}
}

package com.al.data;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends .apk links to an external handler.
 */
class BrowserClient extends WebViewClient {
	final BrowserView browser;
	BrowserClient(BrowserView browserView) {
		browser = browserView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(url.endsWith(".apk")) {
			browser.openExternal(url);
			// Returning true keeps the WebView from loading the .apk URL itself as well.
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}

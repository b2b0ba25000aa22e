package com.al.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.al.kun.http.HttpRequest;
import com.al.kun.http.RequestStore;
import com.al.kun.http.Url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends reports to the store's server. The server's address is the manifest's meta-data "server";
 * the record lists ask the same server through the same queue.
 */
public class Reporter {

	/**
	 * One queue shared by the reports and KeywordListLayout's lists.
	 */
	static RequestStore store = new RequestStore();

	private Context context;

	public Reporter(Context context) {
		this.context = context;
	}

	/**
	 * The server's address, from the manifest.
	 */
	static String getServer(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("server");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this raw-value fallback is never hit.
			return value;
		}
	}

	/**
	 * Queues a GET of server/report with the report and the record's kind.
	 */
	public void send(String data, int kind) {
		// For example, data "a b" and kind 1 give server/report?data=a+b&kind=1.
		store.submit(new HttpRequest(context, new Url(getServer(context) + "/report?data=" + encode(data)
				+ "&kind=" + kind)));
	}
}

/*
 * Static helpers for network access and downloads. The active network's type name decides whether
 * createHttpClient routes through a fixed gateway proxy. showNotification posts a status line
 * under an id that depends on a kind. downloadFile checks free storage, posts a notification,
 * hands a DownloadTask to the shared DownloadManager through enqueueTask and sends a report. Every
 * method looks up its system services from the given Context.
 */
package com.al.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.al.kun.task.DownloadManager;
import com.al.kun.task.DownloadTask;
import com.al.kun.task.TaskListener;

import java.io.File;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils
{
	protected static HttpClient createHttpClient(Context context)
	{
		HttpClient httpClient = null;
		String networkType = getNetworkTypeName(context);
		// With no active network the method returns null, so callers must handle a null client.
		if (networkType == null)
			return httpClient;
		// Only the type names listed in isProxyNetwork get the proxy setup: 30 s connect and read
		// timeouts, a 200 KB socket buffer and redirects turned on; all others get a default
		// client.
		if (isProxyNetwork(context))
		{
			HttpParams params = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			HttpConnectionParams.setSocketBufferSize(params, 200 * 1024);

			// 设置重定向
			HttpClientParams.setRedirecting(params, true);

			// getNetworkTypeName runs again here; its case-insensitive match picks the first
			// gateway host for altGatewayNetworkType and the second one for the other proxy types,
			// both on port 80.
			HttpHost proxy = null;
			// 设置代理
			if (getNetworkTypeName(context).equalsIgnoreCase(StringDecoder.altGatewayNetworkType))
			{
				// 参数 1 为代理网关IP，参数 2 为端口
				proxy = new HttpHost("10.0.0.200", 80);
			}
			else
			{
				// 参数 1 为代理网关IP，参数 2 为端口
				proxy = new HttpHost("10.0.0.172", 80);
			}
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			httpClient = new DefaultHttpClient(params);
		}
		else
		{
			// 无须设置代理，直接创建
			httpClient = new DefaultHttpClient();
		}

		return httpClient;
	}

	protected static boolean isProxyNetwork(Context context)
	{
		boolean proxy = false;
		String networkTypeName = getNetworkTypeName(context);
		if (networkTypeName != null)
		{
			// compareTo returning 0 means an exact, case-sensitive match with one of the four
			// StringDecoder names.
			if (networkTypeName.compareTo(StringDecoder.proxyNetworkType) == 0
					|| networkTypeName.compareTo(StringDecoder.proxyNetworkTypeAlt) == 0
					|| networkTypeName.compareTo(StringDecoder.proxyNetworkTypeOther) == 0
					|| networkTypeName.compareTo(StringDecoder.altGatewayNetworkType) == 0)
			{
				proxy = true;
			}
		}

		return proxy;
	}

	protected static String getNetworkTypeName(Context context)
	{
		String networkTypeName = null;
		ConnectivityManager connMng = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connMng.getActiveNetworkInfo();
		// No active network yields null rather than an exception.
		if (netWorkInfo == null)
			return null;
		networkTypeName = netWorkInfo.getTypeName();
		return networkTypeName;
	}

	protected static void showNotification(Context context, int icon, String title, int notificationId,
			int flag, Intent intent, String text, int percentage, int kind)
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence tickerText = "";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags = flag;
		StringBuffer sb = new StringBuffer();
		// Percentages from 0 to 100 are put before the text, so 45 gives 45% and four spaces; -1
		// or anything above 100 shows the text alone.
		if (percentage > -1 && percentage <= 100)
		{
			sb.append(percentage);
			sb.append("%    ");
		}
		sb.append(text);
		notification.setLatestEventInfo(context, title, sb.toString(), contentIntent);

		// The id ranges keep the two kinds of notification apart. Any other kind posts
		// under id 0.
		int id = 0;
		// For example, notificationId 7 posts as 200007 with kind 0 and as 800007 with kind 1.
		if (kind == 0)
			id = 200000 + notificationId;
		else if (kind == 1)
			id = 800000 + notificationId;

		mNotificationManager.notify(id, notification);

	}

	protected static void downloadFile(Context context, AppRecord appRecord)
	{
		// Sizes are compared in whole KB after integer division, so 5,000,000 bytes gives 4882;
		// the download proceeds only if available space is strictly greater.
		int sizeKb = appRecord.size/1024;
		int availableKb = (int) Utils.getAvailableStorageKb();
		if (availableKb > sizeKb)
		{
			File file = Utils.getExternalDirFile(context, Utils.getFileNameFromUrl(appRecord),
					appRecord.id, appRecord.kind);

			DownloadTask task = new DownloadTask(appRecord.appName, file, 1);
			// Free records name the task after the current network type name, which is null when
			// no network is active.
			if (appRecord.free)
				task.setTaskName(getNetworkTypeName(context));

			task.setTag(-2);

			// The notification starts at 0 percent with the version name as its text, under the
			// record's id and kind.
			showNotification(context, android.R.drawable.stat_sys_download, StringDecoder.downloadNotificationTitle, appRecord.id, Notification.FLAG_AUTO_CANCEL,
					new Intent(), appRecord.versionName, 0, appRecord.kind);

			enqueueTask(context, task, new DownloadListener(context, appRecord, null));
			Reporter reporter = new Reporter(context);
			// For id 42 the report reads 42,3; and is sent with the record's kind.
			reporter.send(appRecord.id + "," + 3 + ";", appRecord.kind);
		}
		else
		{
			Toast.makeText(context, StringDecoder.lowStorageTip, Toast.LENGTH_LONG).show();
		}
	}

	protected static void enqueueTask(Context context, DownloadTask task, TaskListener listener)
	{
		// Reuses a manager that already exists, otherwise creates one from the context.
		DownloadManager dm = DownloadManager.peekInstance();
		if (dm == null)
			dm = DownloadManager.getInstance(context);
		DownloadTask t = dm.findTask(task);
		// A task that already exists and is neither finished nor in error is reused: it takes the
		// new tag and listener and reports its state at once. Otherwise the new task starts.
		if (t != null && t.getState() != DownloadTask.STATE_ERROR && t.getState() != DownloadTask.STATE_FINISHED)
		{
			t.setTag(task.getTag());
			// In this branch the listener is replaced even when the new one is null.
			t.setListener(listener);
			if (listener != null)
				listener.onStateChange(t, t.getState());
		}
		else
		{
			if (listener != null)
				task.setListener(listener);
			task.start();
		}
	}
}

package com.al.data;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.al.kun.http.HttpRequest;
import com.al.kun.http.HttpTask;
import com.al.kun.http.TaskCallback;
import com.al.kun.http.Url;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * A list of the records that the store's server finds for a query, at most the given number of
 * rows.
 */
public class KeywordListLayout extends LinearLayout implements TaskCallback {

	private Context context;

	private RefreshCallback callback;

	private int maxItems;

	private AppListAdapter adapter;

	private Handler handler = new Handler();

	private TaskInfo taskInfo;

	public KeywordListLayout(Context context, RefreshCallback callback, int maxItems) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.maxItems = maxItems;
		ListView listView = new ListView(context);
		adapter = new AppListAdapter(context, listView);
		listView.setAdapter(adapter);
		addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTaskInfo(TaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	/**
	 * Asks server/list for the query on the queue's worker; see onStateChanged.
	 */
	public void reload(String query) {
		// The query is URL-encoded. The server address comes from the manifest.
		HttpRequest request = new HttpRequest(context, new Url(Reporter.getServer(context) + "/list?q="
				+ Reporter.encode(query)));
		request.setListener(this);
		Reporter.store.submit(request);
	}

	/**
	 * Runs on the queue's worker. A reply becomes the rows, one record a line; after the reply or a
	 * failure the callback hears onRefresh on the UI thread.
	 */
	public void onStateChanged(HttpTask task, int state) {
		final ArrayList records = new ArrayList();
		// Only a reply is parsed. Empty or no network still calls back with no rows, and any other
		// state returns with no callback.
		if (state == HttpTask.STATE_DONE) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(task.getResponseStream(), "UTF-8"));
				String line;
				// The count is checked before each read, so at most maxItems rows are kept and the
				// rest of the reply is left unread. Lines that fail to parse are skipped and do
				// not count.
				while (records.size() < maxItems && (line = reader.readLine()) != null) {
					AppRecord record = new AppRecord();
					if (record.parseDelimited(line)) {
						records.add(record);
					}
				}
				reader.close();
			} catch (IOException e) {
				// the records read so far are shown
			}
		} else if (state != HttpTask.STATE_EMPTY && state != HttpTask.STATE_NO_NETWORK) {
			return;
		}
		// Only a reply replaces the rows. Empty or no network keeps the old rows but still calls
		// onRefresh.
		final boolean replied = state == HttpTask.STATE_DONE;
		handler.post(new Runnable() {
			public void run() {
				if (replied) {
					// The list is built on the worker but swapped in here, on the UI thread.
					adapter.items = records;
					new AdapterRefreshTask(adapter).run();
				}
				callback.onRefresh();
			}
		});
	}
}

package com.al.data;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.al.kun.task.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a record list: one DownloadItemView per record, tagged with its id. It hears
 * the app downloads through EventDispatcher and posts the update task for the matching row.
 */
public class AppListAdapter extends BaseAdapter implements DispatchListener {

	/**
	 * Holds AppRecords. It is replaced whole, either by refreshItems or by assigning the field
	 * directly.
	 */
	List items = new ArrayList();

	Context context;

	DownloadListener loader;

	ListView listView;

	/**
	 * Bound to the looper of the thread that builds the adapter. The posts below move the download
	 * callbacks onto that thread.
	 */
	private Handler handler = new Handler();

	public AppListAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
		// A DownloadTask is built only once the manager exists.
		DownloadManager.getInstance(context);
		EventDispatcher.register(this);
	}

	/**
	 * This only swaps the list. Nothing here tells the ListView to redraw.
	 */
	public void refreshItems(List items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * State 1 shows waiting, 2 retry, any other the download button; the icon is loaded after.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call builds a fresh row. Its tag is the record id,
		// not the position.
		final AppRecord record = (AppRecord) items.get(position);
		DownloadItemView view = new DownloadItemView(context);
		view.setTag(Integer.valueOf(record.id));
		view.setTitle(record.title);
		view.setSize(record.size);
		view.setState(record.state);
		if (record.state == 1) {
			view.showWaiting();
		} else if (record.state == 2) {
			view.showRetry();
		} else {
			view.showDownload();
		}
		view.setActionListener(new OnClickListener() {
			public void onClick(View v) {
				NetworkUtils.downloadFile(context, record);
			}
		});
		// Posted, so the icon load runs only after this row has been returned.
		handler.post(new ImageLoadTask(this, record, new ThumbnailHandler(this, view)));
		return view;
	}

	public int getId() {
		return hashCode();
	}

	public void onStart(AppRecord entry) {
	}

	/**
	 * A type from 0 is the progress in percent; -1 is an error.
	 */
	public void onEvent(AppRecord entry, int type) {
		// Any negative type counts as an error, not only -1.
		if (type < 0) {
			handler.post(new ErrorUpdateTask(this, entry));
		} else {
			handler.post(new ProgressUpdateTask(this, entry, type));
		}
	}

	public void onEnd(AppRecord entry) {
		handler.post(new DoneUpdateTask(this, entry));
	}
}

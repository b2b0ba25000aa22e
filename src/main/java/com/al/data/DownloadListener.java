package com.al.data;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.al.kun.task.DownloadTask;
import com.al.kun.task.TaskListener;

/**
 * Hears one download. With a handler (an icon) it hands the finished file to the handler; without
 * one (an app) it shows the progress in the notification and tells the lists through
 * EventDispatcher: progress in percent, -1 for an error, and the end.
 */
public class DownloadListener implements TaskListener {

	private Context context;

	private AppRecord record;

	private Handler handler;

	public DownloadListener(Context context, AppRecord record, Handler handler) {
		this.context = context;
		this.record = record;
		this.handler = handler;
	}

	public void onStateChange(DownloadTask task, int state) {
		// With a handler, only the finish is passed on. Errors and progress are dropped.
		if (handler != null) {
			if (state == DownloadTask.STATE_FINISHED) {
				Bundle data = new Bundle();
				// The task's tag must be an Integer. Any other tag throws here.
				data.putInt(Constants.TAG_KEY, ((Integer) task.getTag()).intValue());
				data.putString(Constants.PATH_KEY, task.getFile().getAbsolutePath());
				Message msg = handler.obtainMessage();
				msg.setData(data);
				handler.sendMessage(msg);
			}
		} else if (state == DownloadTask.STATE_FINISHED) {
			EventDispatcher.dispatchEnd(record);
		} else if (state == DownloadTask.STATE_ERROR) {
			EventDispatcher.dispatchEvent(record, -1);
		}
	}

	public void onProgress(DownloadTask task, long bytesRead) {
		if (handler == null) {
			// The multiply is done in long, so counts past 21,474,836 bytes do not overflow. For
			// example, 30,000,000 of 60,000,000 bytes gives 50.
			int percentage = (int) ((long) task.getDownloadedBytes() * 100 / task.getTotalBytes());
			// The notification id is record.id, so each record updates its own notification.
			NetworkUtils.showNotification(context, android.R.drawable.stat_sys_download, StringDecoder.downloadNotificationTitle,
					record.id, Notification.FLAG_AUTO_CANCEL, new Intent(), record.versionName, percentage,
					record.kind);
			EventDispatcher.dispatchEvent(record, percentage);
		}
	}
}

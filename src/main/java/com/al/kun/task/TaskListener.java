/*
 * Receives each task state change and, per written chunk, that chunk's byte count rather than a
 * total.
 */
package com.al.kun.task;

public interface TaskListener {
	void onStateChange(DownloadTask task, int state);
	void onProgress(DownloadTask task, long bytesRead);
}

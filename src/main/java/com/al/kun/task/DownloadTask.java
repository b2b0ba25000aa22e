/*
 * Runs one download: it fetches a URL into a ".tmp" file beside the target, renames it when the
 * stream ends, and reports state and progress to a TaskListener. The request calls onStateChanged,
 * which streams the body through writeStream, while failures go to onError, which restarts up to
 * three times before settling on STATE_ERROR. Each state change passes through setState, which
 * writes the row through the manager or cancels the task. Mode 1 resumes from the temp file's
 * length with a Range header; other modes request from byte zero.
 */
package com.al.kun.task;

import android.content.Context;

import com.al.kun.http.HttpRequest;
import com.al.kun.http.HttpTask;
import com.al.kun.http.TaskCallback;
import com.al.kun.http.Url;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

public class DownloadTask implements TaskCallback {

	private int maxRetries = 3;
	private int downloadMode;

	private int state;

	public static final int STATE_DELETE = 0;
	public static final int STATE_WAITING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSE = 3;
	public static final int STATE_FINISHED = 4;
	public static final int STATE_ERROR = 5;

	private File file;
	private int downloadedBytes;
	/**
	 * A value of -1 means the size is not known yet.
	 */
	private int totalBytes;
	private String url;
	private String fileName;
	private int retryCount;
	private BufferedInputStream stream;
	private Object tag;
	private String taskName;
	private String eTag;
	private long creationTime;	//任务创建时间

	private HttpTask request;

	private TaskListener listener;
	private DownloadManager manager;

	public DownloadTask(String url, File file, int downloadMode) {
		this.file = file;
		this.url = url;
		// DownloadManager.getInstance must have run first, since the context comes from
		// peekInstance.
		request = new HttpRequest(DownloadManager.peekInstance().context,new Url(url));
		this.totalBytes = -1;
		state = STATE_DELETE;
		this.downloadMode = downloadMode;
		creationTime = System.currentTimeMillis();
		init();
	}



	/**
	 * Restores a saved task without calling init, so its request has no listener or Range header
	 * until resume rebuilds it.
	 */
	DownloadTask(Context ctx, TaskInfo info) { // for database
		Url netUrl = new Url(info.url);
		request = new HttpRequest(ctx,netUrl);
		manager = DownloadManager.peekInstance();

		this.url = info.url;
		this.file = new File(info.filePath);
		this.downloadedBytes = info.size;
		this.totalBytes = info.totalSize;
		this.state = info.state;
		this.fileName = info.fileName;
		this.taskName = info.networkInfo;
		this.downloadMode = info.downloadMode;
		this.eTag = info.eTag;
		this.creationTime=info.creationTime;
	}

	private void init() {

		request.setListener(this);
		if (downloadMode == 1) {
			long tempFileLen = getTempFileLength();
			// Example: a 1024-byte temp file gives downloadedBytes 1024 and the header
			// "bytes=1024-".
			this.downloadedBytes = (int) tempFileLen;
			String rangeStr = "bytes=" + tempFileLen + "-";
			request.getRequest().getHeaders().put("Range", rangeStr);
		} else {
			this.downloadedBytes = 0;
			request.getRequest().getHeaders().put("Range", "bytes=0-");

		}

		manager = DownloadManager.peekInstance();
	}

	public String getETag(){
		return eTag;
	}
	public HttpTask getRequest() {
		return request;
	}

	public File getFile() {
		return file;
	}
	public long getCreationTime(){
		return creationTime;
	}

	@Override
	public void onStateChanged(HttpTask response, int requestState) {
		// Callbacks are ignored unless the task is waiting or downloading, so cancelled, paused or
		// finished tasks drop late responses.
		switch (this.state) {
		case DownloadTask.STATE_WAITING:
		case DownloadTask.STATE_DOWNLOADING:
			switch (requestState) {
			case HttpTask.STATE_CONNECTING:
				break;
			case HttpTask.STATE_DONE://200：开始下载文件
				// Must come before writeStream, whose read loop runs only while the state is
				// STATE_DOWNLOADING.
				setState(STATE_DOWNLOADING);

				InputStream in = response.getResponseStream();

				stream = new BufferedInputStream(in, 4096);
				// Reset so getTotalBytes parses this response rather than returning an earlier
				// value.
				totalBytes = -1;
				totalBytes = getTotalBytes();
				writeStream(stream);
				break;
			case HttpTask.STATE_EMPTY://-3、-4：请求出错，重试
			case HttpTask.STATE_NO_NETWORK:
				onError(response.getError());
				break;
			default:
				// Any other request state ends the request without changing the task state.
				response.abort();
			}
			break;
		}

	}

	private void writeStream(InputStream is) {
		File tempFile = null;//先写入临时文件，下载完成后再改为正式文件
		RandomAccessFile raf = null;
		try {
			tempFile = new File(file.getAbsolutePath() + ".tmp");
			raf = new RandomAccessFile(tempFile, "rw");
			if (downloadMode == 1) {
				String accept = (String) request.getResponseHeaders().get(
						"Accept-Ranges");
				// Without byte range support, mode falls back to 0 so the retry that the catch below
				// starts through onError requests the whole file.
				if (!"bytes".equalsIgnoreCase(accept)) {
					downloadMode = 0;
					throw new RuntimeException("\u670d\u52a1\u5668\u4e0d\u652f\u6301\u65ad\u70b9\uff0c\u91cd\u65b0\u4e0b\u8f7d");
				}
				String contentRange = (String) request.getResponseHeaders()
						.get("Content-Range");
				if (contentRange != null) {

					// Example: "bytes 1024-2047/2048" becomes "1024-2047/2048", whose first part
					// 1024 must equal the temp file length, or the exception leads to a retry.
					String substring = contentRange.substring(6);

					String length = substring.split("[-/]")[0];
					int start = Integer.valueOf(length);
					if (start != raf.length()) {
						throw new RuntimeException("\u7f51\u7edc\u8fd4\u56de\u65ad\u70b9\u6570\u636e\u4e0d\u6b63\u786e");

					}
					raf.seek(raf.length());
				}
			}
			int size = 0;
			byte[] data = new byte[4096];
			// The loop also stops when the state changes elsewhere, such as through cancel; size
			// is then not -1, so the temp file stays unrenamed.
			while (state == STATE_DOWNLOADING && (size = is.read(data)) != -1) {
				raf.write(data, 0, size);
				downloadedBytes += size;// 监听文件大小变化
				if (listener != null) {
					listener.onProgress(this, size);
				}
			}

			if (size == -1) {//数据流读取结束，下载完毕
				tempFile.renameTo(file);	//下载完成后修改名称
				setState(STATE_FINISHED);
			}

		} catch (Exception e) {
			// Every failure in this block, including both range checks, takes the retry path.
			this.onError(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
			}
			request.abort();
		}
	}

	private void onError(Exception e) {
		// 失败未超过一定次数时重试，否则设置为出错状态（STATE_ERROR）
		if(retryCount++ < maxRetries){
			this.restart();
		} else {
			retryCount = 0;
			setState(STATE_ERROR); //保存该状态到数据库
		}
	}

	public void start() {
		// An existing target file finishes the task without any request.
		if (isFileExists()) {
			setState(STATE_FINISHED);
			return;
		}

		// Only a task in STATE_DELETE, new or cancelled, can be started; other states leave it
		// untouched.
		switch (state) {
		case STATE_DELETE:
			DownloadTask task = manager.findTask(this);	//判断队列中是否有这个任务
			if (task == null) {
				setState(STATE_WAITING);
				manager.addTask(this);
			} else if ((manager.containsTask(this)
					&& task.getState() != DownloadTask.STATE_FINISHED
					&& task.getState() != DownloadTask.STATE_ERROR)
					|| file==null) {	//队列中已有未结束的同一任务，或没有文件
				// A live duplicate in the list, or no target file, leaves this task unqueued.
				break;
			} else {
				// The finished or failed task gives way, so the list and its rows hold this one once.
				manager.removeTask(task);
				setState(STATE_WAITING);
				manager.addTask(this);
			}
			break;
		}
	}

	public void resume() {
		switch (state) {
		case STATE_PAUSE:
		case STATE_ERROR:
			restart();
			break;
		}

	}

	private void restart() {

		request = new HttpRequest(DownloadManager.peekInstance().context,new Url(url));
		setHeaders();
		// Sets the listener and the same Range value setHeaders just wrote.
		init();
		setState(STATE_WAITING);
		// The manager resubmits only if it still lists this task.
		manager.resumeTask(this);
	}

	public void cancel() {
		setState(STATE_DELETE);
		manager.removeTask(this);
	}

	public int getState() {
		return state;
	}

	void setState(int state) {
		int fromState = this.state;

		// Repeating the current state writes no row and fires no callback.
		if (state != fromState) {
			this.state = state;

			// A finish while the manager is paused, or an error while it runs, cancels the task,
			// removing it and its row; the listener then sees STATE_DELETE from the nested call
			// before this state.
			if ((state == STATE_FINISHED && manager.isPaused()) || (state == STATE_ERROR && manager.isRunning())) {
				cancel();
			} else {
				manager.updateRecord(this);
			}
			if (listener != null) {
				listener.onStateChange(this, state);
			}
		}
	}

	public void setListener(TaskListener l) {
		listener = l;
	}

	public int getTotalBytes() {
		if (request == null) {
			return totalBytes;
		}
		if (totalBytes == -1) {
			if (request.getState() == HttpTask.STATE_DONE) {
				Map<String, String> headerlist = request.getResponseHeaders();
				if (headerlist != null) {
					String t = headerlist.get("Content-Range");
					if (t != null) {

						// Takes the text after the last slash: "bytes 0-2047/2048" gives 2048;
						// without the header the value stays -1.
						totalBytes = Integer.valueOf(t.substring(t.lastIndexOf("/") + 1).trim());
					}
				}
			}
		}
		return totalBytes;
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}

	public String getFileName() {
		if (fileName == null) {
			// The name comes from a "filename" response header and is kept once found.
			if (request.getState() == HttpTask.STATE_DONE) {
				Map<String, String> headerlist = request.getResponseHeaders();
				if (headerlist != null) {
					fileName = headerlist.get("filename");
				}
			}
		}
		return fileName;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskname) {
		taskName = taskname;
	}

	public int getDownloadMode() {
		return downloadMode;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Tasks are equal when URL and target file match; a task with no URL or file equals nothing.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DownloadTask) {
			DownloadTask r = (DownloadTask) obj;
			String u = getUrl();
			if (u == null) {
				return false;
			} else if (file == null) {
				return false;
			}
			return u.equals(r.getUrl()) && file.equals(r.getFile());
		}
		return false;
	}
	public boolean matches(String url,File sdcardFile) {
		String u = getUrl();
		if (u == null) {
			return false;
		} else if (file == null) {
			return false;
		}
		return u.equals(url) && file.equals(sdcardFile);
	}
	public String toString() {
		return "[" + getUrl() + " " + file + " " + state + " " + downloadedBytes + " " + totalBytes + "]";
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public long getTempFileLength() {
		// Same ".tmp" path writeStream writes; a missing path or a directory counts as length 0.
		File f = new File(file.getAbsoluteFile() + ".tmp");
		if (!f.exists()) {
			return 0;
		}

		if (!f.isFile()) {
			return 0;
		}

		return f.length();
	}

	public boolean isFileExists() {
		if (file != null) {
			return file.exists();
		}
		return false;
	}
	/**
	 * Adds browser-like request headers and the same Range value as init, resetting
	 * downloadedBytes to match.
	 */
	private void setHeaders(){
		if (request!=null) {
			request.getRequest().getHeaders().put( "Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			request.getRequest().getHeaders().put( "Accept-Language", "zh-CN");
			request.getRequest().getHeaders().put( "Charset", "UTF-8");

			if (downloadMode == 1) {
				long tempFileLen = getTempFileLength();
				this.downloadedBytes = (int) tempFileLen;
				String rangeStr = "bytes=" + tempFileLen + "-";
				request.getRequest().getHeaders().put( "Range", rangeStr);
			} else {
				request.getRequest().getHeaders().put( "Range", "bytes=0-");
				this.downloadedBytes = 0;

					}
			request.getRequest().getHeaders().put( "User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			request.getRequest().getHeaders().put( "Connection", "Keep-Alive");
		}
	}
}

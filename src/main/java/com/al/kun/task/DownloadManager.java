/*
 * Keeps the single in-memory list of download tasks, mirrors it into the database through TaskDao
 * and hands each task's request to a RequestStore. On first creation it loads saved rows, deletes
 * finished, blank-URL or 30-day-old ones and marks interrupted ones as failed. Add, remove, resume
 * and update lock on the task list, so list, rows and submitted requests change together.
 * DownloadTask reaches the manager through peekInstance, so getInstance must run before any task
 * is built.
 */
package com.al.kun.task;

import android.content.Context;

import com.al.kun.http.RequestStore;
import com.al.kun.util.NullSink;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {

	private static DownloadManager instance;

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			context = context.getApplicationContext();
			instance = new DownloadManager(context);
		}
		return instance;
	}

	public static DownloadManager peekInstance(){
		return instance;
	}

	private RequestStore store;
	private LinkedList tasks;
	private TaskDao dao;
	Context context;
	private boolean paused;
	private boolean running;

	private DownloadManager(Context ctx) {
NullSink.discard("DownloadManager\u5b9e\u4f8b\u5316");//debug
long t=System.currentTimeMillis();
		// Set before rows are loaded, because each DownloadTask built below reads the manager
		// through peekInstance.
		instance = this;
		context = ctx;
		store = new RequestStore();
		tasks = new LinkedList();
		dao = new TaskDao(ctx);
		for (Iterator itr = dao.queryAll().iterator(); itr.hasNext();) {
			TaskInfo info = (TaskInfo) itr.next();
			DownloadTask task = new DownloadTask(ctx, info);
			int state = task.getState();
			if(state==DownloadTask.STATE_FINISHED||(task.getUrl()!=null && "".equals(task.getUrl().trim()))){//已下载完成的，或地址为空的
				deleteRecord(task);
				continue;
			}			
			// The (long) cast makes the whole product long: 30 days is 2,592,000,000 ms, above the
			// int maximum of 2,147,483,647.
			if(t-task.getCreationTime()>(long)24*60*60*1000*30){//超过30天的，删除
				deleteRecord(task);
				continue;
			}
			switch (state) {
			case DownloadTask.STATE_WAITING:
			case DownloadTask.STATE_DOWNLOADING:
			case DownloadTask.STATE_PAUSE:
				// The task is not in the list yet, so updateRecord skips it and only the in-memory
				// state changes.
				task.setState(DownloadTask.STATE_ERROR);	//把异常退出的任务，改为未下载完成任务
			}
			tasks.add(task);
		}
NullSink.discard("task size == " + tasks.size());
for(Iterator itr=tasks.iterator();itr.hasNext();){
	DownloadTask dt=(DownloadTask)itr.next();
	NullSink.discard(dt.toString());
}
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isRunning() {
		return running;
	}

	public List getTasks() {
		return tasks;
	}

	public boolean containsTask(DownloadTask task) {
		return tasks.contains(task);
	}

	public DownloadTask findTask(DownloadTask task) {
		DownloadTask t = null;
		synchronized (tasks) {
			for (int i = 0; i < tasks.size(); i++) {
				t = (DownloadTask) tasks.get(i);
				if (t.equals(task)) {
					return t;
				}
			}
			t = null;
		}
		return t;
	}
	public DownloadTask findTaskByPath(String url,File sdcardFile) {
		DownloadTask t = null;
		synchronized (tasks) {
			for (int i = 0; i < tasks.size(); i++) {
				t = (DownloadTask) tasks.get(i);
				if (t.matches(url,sdcardFile)) {
					return t;
				}
			}
			t = null;
		}
		return t;
	}
	
	void addTask(DownloadTask task) {
		synchronized (tasks) {
			// Under the lock the task goes into the list first, then into a new row, then its
			// request goes to the store.
			tasks.add(task);
			dao.insert(toTaskInfo(task));
			store.submit(task.getRequest());
		}
	}

	public void removeTask(DownloadTask task) {
		synchronized (tasks) {
			// The row is deleted and the request aborted only when the task was really listed.
			if (tasks.remove(task)) {
				dao.delete(toTaskInfo(task));
				task.getRequest().abort();
			}
		}
	}
	public void deleteRecord(DownloadTask task){
		synchronized (tasks) {
			dao.delete(toTaskInfo(task));
		}
		
	}
	void resumeTask(DownloadTask task) {
		synchronized (tasks) {
			// A task that has left the list, for example through cancel, is not submitted again.
			if (tasks.contains(task)) {
				task.getRequest().reset();
				store.submit(task.getRequest());
			}
		}
	}

	public void updateRecord(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				dao.update(toTaskInfo(task));
			}
		}
	}

	private TaskInfo toTaskInfo(DownloadTask task) {
		TaskInfo info = new TaskInfo();
		info.url = task.getUrl();
		NullSink.discard("task.getfile -- " + task.getFile());
		// A null file is stored as an empty path, which is also the value delete and update match
		// on.
		info.filePath = task.getFile() == null ? "" : task.getFile().toString();
		info.state = task.getState();
		info.totalSize = task.getTotalBytes();
		info.size = task.getDownloadedBytes();
		info.fileName = task.getFileName();
		info.networkInfo = task.getTaskName();
		info.downloadMode = task.getDownloadMode();
		info.eTag = task.getETag();
		info.creationTime = task.getCreationTime();
		return info;
	}
}

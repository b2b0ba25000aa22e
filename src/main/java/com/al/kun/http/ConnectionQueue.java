/*
 * Queues HTTP tasks for one dispatcher and runs them on a single worker thread. The thread starts
 * at maximum priority when a task arrives and none is running. It clears the worker field once the
 * queue drains, so a later enqueue starts a fresh thread.
 */
package com.al.kun.http;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

//简单的请求任务队列，每次一个
class ConnectionQueue extends ConcurrentLinkedQueue {

	final RequestStore dispatcher;

	private int id;

	Thread worker;

	public ConnectionQueue(RequestStore dispatcher) {
		super();
		this.id = (new Random()).nextInt();
		this.dispatcher = dispatcher;
	}

	public String toString() {
		return "HttpConnectionQueue@" + this.id;
	}

	public boolean enqueue(HttpTask task) {
		boolean success = super.add(task);

		if (success && this.worker == null) {
			this.worker = new QueueWorker(this);
			this.worker.setPriority(Thread.MAX_PRIORITY);
			this.worker.start();
		}

		return success;
	}

	public void removeFailed() {
		for (Iterator i = this.iterator(); i.hasNext();) {
			HttpTask task = (HttpTask) i.next();
			if (task.getState() == HttpTask.STATE_EMPTY) {
				i.remove();
			}
		}
	}

	/**
	 * Routes plain add through enqueue, so any insertion also starts a worker when needed.
	 */
	public boolean add(Object object) {
		return this.enqueue((HttpTask) object);
	}

}

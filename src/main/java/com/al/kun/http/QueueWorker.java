package com.al.kun.http;

class QueueWorker extends Thread {
	private int skipAttempts = 0;

	final ConnectionQueue queue;

	QueueWorker(ConnectionQueue queue) {
		this.queue = queue;
	}

	public void run() {
		HttpTask task;

		while ((task = (HttpTask) this.queue.peek()) != null) {
			boolean success = false;
			if (task.getState() == HttpTask.STATE_QUEUE) {
				success = this.queue.dispatcher.runTask(task);
			}
			// A task that fails, or is no longer queued, is peeked again. After the third
			// unsuccessful pass (counts 0, 1, 2) it is removed; a retry may already have taken
			// its place at the head, so the task itself is removed, not the head.
			if (success || (this.skipAttempts > 1)) {
				this.queue.remove(task);
				this.skipAttempts = 0;
			} else {
				this.skipAttempts++;
			}
		}

		this.queue.worker = null;
	}
}

/*
 * Spreads submitted tasks over a list of connection queues, one by default, each with its own
 * worker. submit marks the task queued and hands it to the shortest queue, after empty tasks have
 * been pruned from every queue.
 */
package com.al.kun.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestStore {
	private boolean direct = false;
	private List queues = new ArrayList();

	public RequestStore() {
		this.ensureQueues(1);
	}

	public void ensureQueues(int len) {
		if (this.queues.size() < len) {
			for (int i = 0, l = len - this.queues.size(); i < l; i++) {
				ConnectionQueue queue = new ConnectionQueue(this);
				this.queues.add(queue);
			}
		}
	}

	//任务提交到队列
	public void submit(HttpTask task) {
		task.setState(HttpTask.STATE_QUEUE);//放入队列
		if (this.direct) {
			this.runTask(task);
		} else {
			ConnectionQueue queue = this.leastLoadedQueue();
			if (queue != null) {
				queue.enqueue(task);
			}
		}
	}

	final boolean runTask(HttpTask task) {
		return task.execute();
	}

	private ConnectionQueue leastLoadedQueue() {
		ConnectionQueue best = null;
		for (Iterator i = this.queues.iterator(); i.hasNext();) {
			ConnectionQueue queue = (ConnectionQueue) i.next();
			queue.removeFailed();
			// Strict less-than keeps the first of equally short queues; sizes 2, 1, 1 pick the
			// second.
			if (best == null || queue.size() < best.size()) {
				best = queue;
			}
		}

		return best;
	}
}

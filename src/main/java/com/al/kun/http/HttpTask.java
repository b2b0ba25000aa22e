/*
 * Base for one HTTP job: it holds the Url, the response stream and headers, the last error and a
 * state code, and tells an optional listener of each state change. Subclasses implement execute
 * and abort. A task starts in STATE_QUEUE, and isReady allows a new run only from the queued,
 * empty or no-network states, so a connecting or done task is not run again until reset.
 */
package com.al.kun.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.al.data.StringDecoder;

import java.io.InputStream;
import java.util.Map;

public abstract class HttpTask {

	public static final int STATE_EMPTY = -3;//空状态

	public static final int STATE_QUEUE = -1;//放入消息队列

	public static final int STATE_DONE = 200;//已经完成

	public static final int STATE_CONNECTING = -2;//连接状态

	public static final int STATE_NO_NETWORK = -4;//没有网络连接

	private Url request;//需要获取的数据地址

	private InputStream responseStream;//返回的数据流

	private Map responseHeaders;//返回数据流的头部信息

	private int state;

	private ProxyAddress proxy;

	protected Context context;

	private float timeout;
	
	private Exception error;

	private TaskCallback listener;

	public HttpTask(Context context, Url request) {
		this.context = context;
		this.request = request;
		state = STATE_QUEUE;//此时进入队列

		// Seconds; HttpRequest multiplies this by 1000 for both the socket and connect timeouts,
		// so 30 gives 30000 ms.
		timeout = 30;
	}

	public boolean isReady() {
		switch (state) {
		case STATE_EMPTY:
		case STATE_NO_NETWORK:
		case STATE_QUEUE:
			return true;
		default:
			return false;
		}
	}

	public Url getRequest() {
		return this.request;
	}

	public void reset() {
		// abort sees the old state, so HttpRequest tears down only a task that is not ready. The
		// direct assignment below skips the listener, which hears the abort's STATE_EMPTY but not
		// this requeue.
		this.abort();
		this.state = STATE_QUEUE;
	}

	public abstract boolean execute();

	public abstract void abort();

	public InputStream getResponseStream() {
		return this.responseStream;
	}

	protected void setResponseStream(InputStream responseStream) {
		this.responseStream = responseStream;
	}

	public Map getResponseHeaders() {
		return this.responseHeaders;
	}

	protected void setResponseHeaders(Map responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public int getState() {
		return this.state;
	}

	protected void setState(int state) {
		// Setting the same value again is ignored, so the listener fires once per actual change.
		if (state != this.state) {
			this.state = state;
			if (this.listener != null) {
				this.listener.onStateChanged(this, state);
			}
		}
	}

	public Exception getError() {
		return this.error;
	}

	protected void setError(Exception error) {
		this.error = error;
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	public float getTimeout() {
		return timeout;
	}

	public ProxyAddress getProxy() {
		if (this.proxy == null) {
			try {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo net = cm.getActiveNetworkInfo();
				if (net != null) {
					String extra = net.getExtraInfo();
					// these access point names go through the gateway proxy
					if (StringDecoder.proxyApn.equals(extra)
							|| StringDecoder.proxyApnAlt.equals(extra) || StringDecoder.proxyApnOther.equals(extra)) {
						// The address is built fresh on each call and never stored in the proxy
						// field.
						return new ProxyAddress("10.0.0.172", 80);
					}
				}
			} catch (Exception e) {

			}
		}
		return this.proxy;
	}

	public boolean hasNetwork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			if (net != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return true;
	}
}

package com.al.kun.http;

import android.content.Context;

import com.al.kun.util.NullSink;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpRequest extends HttpTask{

	private HttpClient client;
	
	public HttpRequest(Context context, Url request) {
		super(context, request);
	}

	/**
	 * Returns true only for a 2xx reply. Otherwise the state shows why: no network, or empty after an
	 * exception or a non-2xx reply.
	 */
	@Override
	public boolean execute() {
		// Only starts from the queued, empty or no-network state, so a task that is connecting or
		// done is not run a second time.
		if(!isReady()){
			return false;
		}
		if (!hasNetwork()) {
			this.setState(HttpTask.STATE_NO_NETWORK);
			return false;
		}

		this.setError(null);
		this.setState(HttpTask.STATE_CONNECTING);

		HttpUriRequest request = null;
		boolean status=false;
		// Each call creates a new client, and abort shuts down the most recent one.
		client = new DefaultHttpClient();
		float timeout = this.getTimeout();
		if (timeout > 0) {
			// The timeout is in seconds and applies to both connecting and reading. The default of
			// 30 gives 30000 ms, and 1.5 gives 1500 ms.
			int millisecond = (int) (timeout * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					millisecond);
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, millisecond);
		}
		ProxyAddress proxy = this.getProxy();
		if (proxy != null) {
			HttpHost httpproxy = new HttpHost(proxy.getHost(),
					proxy.getPort(), "http");
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					httpproxy);
		}
		Url requestUrl = this.getRequest();
		// GET puts the encoded params in the query string through Url.toString(). POST sends them
		// as the body to the bare URL.
		if (requestUrl.getMethod() == Url.TYPE_GET) {
			request = new HttpGet(requestUrl.toString());
		} else {
			HttpPost post = new HttpPost(requestUrl.getUrl());
			try {
				String params = requestUrl.getBody();
				StringEntity entity = new StringEntity(
						params);
				post.setEntity(entity);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			request = post;
		}
		{
			Map headers = requestUrl.getHeaders();
			Set keys = headers.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Object value = headers.get(key);
				request.addHeader(key, value.toString());
			}
		}

		try {
			HttpResponse response = client.execute(request);
			int statuscode = response.getStatusLine().getStatusCode();
			Map responseHeaders = new HashMap();
			Header[] hs = response.getAllHeaders();
			for (Header header : hs) {
				// If several headers share a name, only the last value is kept.
				responseHeaders.put(header.getName(), header.getValue());
			}
			this.setResponseHeaders(responseHeaders);
			// The stream is handed over still open, and the caller reads and closes it. A reply
			// without a body, such as 204, has no entity and so no stream.
			InputStream stream = response.getEntity() == null ? null : response.getEntity().getContent();
			this.setResponseStream(stream);
			// Success means the status text starts with "2", so 204 counts. A non-2xx reply keeps
			// the stream and ends in the empty state, as a failed request does.
			if (!("" + statuscode).startsWith("2")) {
				status = false;
				NullSink.discard("网络访问完成");
				this.setState(HttpTask.STATE_EMPTY);
			} else {
				status = true;
				this.setState(HttpTask.STATE_DONE);
			}
		} catch (OutOfMemoryError e) {
			status = false;
			NullSink.discard("网络访问oom");
			// Out of memory leaves the error null, which separates it from an exception even
			// though both end in the empty state.
			this.setError(null);
			this.setState(HttpTask.STATE_EMPTY);
		} catch (Exception e) {
			status = false;
			NullSink.discard("网络链接异常");
			this.setError(e);
			this.setState(HttpTask.STATE_EMPTY);
		}
		return status;
	}

	@Override
	public void abort() {
		// Only acts while isReady() is false, that is, while connecting or done. An idle task is
		// left untouched.
		if(!isReady()){
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			this.setResponseHeaders(null);
			this.setResponseStream(null);
			this.setError(null);
			this.setState(HttpTask.STATE_EMPTY);
		}
	}

}

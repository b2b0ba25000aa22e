/*
 * Describes one request: its address, method, ordered parameters and headers; GET is the only
 * method set here. Parameters become a UTF-8 form-encoded body, passed through
 * StringEncoder.encode when encrypt is set. toString appends that body as a query string for GET
 * use.
 */
package com.al.kun.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.al.kun.util.StringEncoder;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Url {
	public static final int TYPE_GET = 0;

	private int method;

	private String url;

	private Map params;

	private Map headers;
	
	private boolean encrypt;

	public Url(String url) {
		this.url = url;
		this.method = TYPE_GET;
		this.params = new LinkedHashMap();
		this.headers = new LinkedHashMap();
	}
	
	public void putHeader(String key, Object value) {
		this.headers.put(key, value);
	}

	public Map getHeaders() {
		return headers;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return this.url;
	}

	public String getBody() {
		String value = "";
		if (!this.params.isEmpty()) {
			List<NameValuePair> lts = new ArrayList<NameValuePair>();
			Set keys = this.params.keySet();
			for (Iterator it = keys.iterator(); it.hasNext();) {
				String key = (String) it.next();
				Object v = params.get(key);
				// Null values are left out, so {a=1, b=null} gives "a=1".
				if (v != null) {
					BasicNameValuePair vp = new BasicNameValuePair(key,
							v.toString());
					lts.add(vp);
				}
			}
			value = URLEncodedUtils.format(lts, "utf-8");
			if(this.encrypt){
				value=StringEncoder.encode(value);
			}
		}
		return value;
	}

	public String toString() {
		String body = getBody();
		// With no parameters, or only null-valued ones, the body is empty and the bare address is
		// returned; otherwise the result is address?a=1.
		if (body.equals("")) {
			return this.url;
		} else {
			return this.url + "?" + body;
		}
	}
}

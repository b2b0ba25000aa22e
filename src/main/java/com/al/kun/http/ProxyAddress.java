package com.al.kun.http;

/**
 * Host and port of the gateway proxy a request goes through.
 */
public class ProxyAddress {

	private String host;

	private int port;

	/**
	 * Both values are kept as given, with no check on the host or the port range.
	 */
	public ProxyAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}

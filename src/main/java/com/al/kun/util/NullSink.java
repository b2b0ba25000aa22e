package com.al.kun.util;

public class NullSink {

	/**
	 * Does nothing with the given value.
	 * 
	 * @param ignore
	 * Anything you like.
	 */
	public static void discard(Object ignore) {
	}
}

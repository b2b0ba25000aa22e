package com.al.kun.util;

/**
 * Stands where the hidden key text is read back; it hands the text on as it is.
 */
public class Codec {

	public static String decode(String text) {
		// Returns the input unchanged, null included.
		return text;
	}
}

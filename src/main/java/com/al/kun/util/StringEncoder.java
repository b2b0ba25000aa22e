package com.al.kun.util;

import java.util.regex.Pattern;

/**
 * Encodes text by adding key bytes to its bytes and joining the sums as decimal numbers.
 */
public class StringEncoder {
	private static final Pattern pattern = Pattern.compile("");

	public static String encode(String text) {
		byte out[] = text.getBytes();
		byte key[] = Codec.decode("").getBytes();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < out.length; i++) {
			int kpos = i % key.length;
			int total = (out[i] + key[kpos]);
			builder.append( "" + total );
		}
		return builder.toString();
	}
}

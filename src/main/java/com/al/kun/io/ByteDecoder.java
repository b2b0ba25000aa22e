package com.al.kun.io;

import java.io.IOException;

/**
 * Turns bytes into text; each implementation picks its own character mapping.
 */
interface ByteDecoder {

	/**
	 * Declared to throw IOException, so every caller must catch it or pass it on.
	 */
	String decode(byte[] bytes) throws IOException;
}

package com.al.kun.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A byte to character decoder, based on a 128-length char[] representing
 * the upper-half coding. All 0-127 bytes map directly to the original
 * Unicode characters.
 */
class TableDecoder implements ByteDecoder {

	private final List sortedEntries;

	private final char[] table;

	/**
	 * Constructs the decoder using the given table, for bytes 0x80-0xFF.
	 */
	public TableDecoder(char[] table) {
		// The array is copied so later changes to the caller's array do not affect decoding.
		this.table = table.clone();
		List sorted = new ArrayList(this.table.length);
		// Incrementing before use wraps 0x7f to -128, so entry i gets byte 0x80+i and entry 127
		// gets 0xFF. The table needs 128 entries, because entry 128 would wrap to byte 0.
		byte currentByte = (byte) 0x7f;
		for (int i = 0; i < this.table.length; i++) {
			currentByte++;
			sorted.add(new CharByteMapping(currentByte, this.table[i]));
		}
		// Entries are ordered by character through compareTo and are read-only from here on.
		Collections.sort(sorted);
		this.sortedEntries = Collections.unmodifiableList(sorted);
	}

	/**
	 * Decodes a single byte.
	 */
	public char decodeByte(byte b) {
		// Bytes 0-127 map to the same code point. Byte 0x80 (-128) reads table[0], and 0xFF (-1)
		// reads table[127].
		if (b >= 0) {
			return (char) b;
		} else {
			// negative bytes (0x80-0xFF) index the upper-half table
			return table[128 + b];
		}
	}

	@Override
	public String decode(final byte[] bytes) {
		final char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			chars[i] = decodeByte(bytes[i]);
		}
		return new String(chars);
	}
}

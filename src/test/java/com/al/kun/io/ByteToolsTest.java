/*
 * Unit tests for the byte helpers: the table, strict and named-charset decoders, ASCII and padded
 * region matching, and the byte counts from StreamUtils.copy and ByteCountingInputStream.
 */
package com.al.kun.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class ByteToolsTest {

	@Test
	public void decodersMapBytesToText() throws IOException {
		char[] table = new char[128];
		Arrays.fill(table, '?');
		table[0] = 'A';
		table[127] = 'Z';
		char[] given = table.clone();
		ByteDecoder decoder = new TableDecoder(given);
		// Changing the caller's array after construction must not change decoding, since the
		// expected text still has A.
		given[0] = 'x';
		// ASCII bytes pass through, and a high byte b maps to table[b - 0x80], so 0x80 gives A,
		// 0xff gives Z and 0x90 lands on a '?' entry.
		assertEquals("hi~AZ?", decoder.decode(new byte[] { 'h', 'i', 0x7e, (byte) 0x80, (byte) 0xff, (byte) 0x90 }));

		ByteDecoder strict = new StrictCharsetDecoder(StandardCharsets.UTF_8);
		assertEquals("é", strict.decode("é".getBytes(StandardCharsets.UTF_8)));
		try {
			// A lone UTF-8 lead byte must throw instead of being replaced.
			strict.decode(new byte[] { (byte) 0xc3 });
			fail();
		} catch (CharacterCodingException expected) {
		}

		assertEquals("é", new NamedCharsetDecoder("ISO-8859-1").decode(new byte[] { (byte) 0xe9 }));
		assertEquals("ab", new NamedCharsetDecoder().decode("ab".getBytes()));
		try {
			new NamedCharsetDecoder("no-such-charset").decode(new byte[1]);
			fail();
		} catch (UnsupportedEncodingException expected) {
		}
	}

	@Test
	public void matchesRegions() {
		byte[] ab = { 'A', 'B', 'C' };
		assertTrue(ByteMatcher.matchesAscii("AB", ab, 0, 2));
		// The region length must equal the string length, so three bytes do not match AB.
		assertFalse(ByteMatcher.matchesAscii("AB", ab, 0, 3));
		assertTrue(ByteMatcher.matchesAscii("BC", ab, 1, 2));
		byte[] padded = { 1, 2, 0, 0 };
		byte[] shorter = { 1, 2 };
		// With padding allowed, trailing zero bytes of the longer region are ignored whichever
		// side is longer.
		assertTrue(ByteMatcher.matchesRegion(padded, 0, 4, shorter, 0, 2, true));
		assertTrue(ByteMatcher.matchesRegion(shorter, 0, 2, padded, 0, 4, true));
		assertFalse(ByteMatcher.matchesRegion(padded, 0, 4, shorter, 0, 2, false));
		// A nonzero byte after the zeros ends the match.
		assertFalse(ByteMatcher.matchesRegion(new byte[] { 1, 2, 0, 3 }, 0, 4, shorter, 0, 2, true));
		assertFalse(ByteMatcher.matchesRegion(new byte[] { 1, 3 }, 0, 2, shorter, 0, 2, true));
	}

	@Test
	public void countsCopiedAndReadBytes() throws IOException {
		byte[] data = new byte[20000];
		data[5] = (byte) 0xff;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(20000, StreamUtils.copy(new ByteArrayInputStream(data), out));
		assertEquals(20000, out.size());
		// An empty source copies nothing and returns 0.
		assertEquals(0, StreamUtils.copy(new ByteArrayInputStream(new byte[0]), out, 16));

		final ByteArrayInputStream source = new ByteArrayInputStream(data, 0, 10);
		// Only the array read is overridden, and it reports each count through addBytes.
		ByteCountingInputStream counting = new ByteCountingInputStream() {
			public int read(byte[] b, int off, int len) {
				int n = source.read(b, off, len);
				addBytes(n);
				return n;
			}
		};
		for (int i = 0; i < 5; i++) {
			counting.read();
		}
		// The single-byte reads go through the array read: 0xff comes back as 255, the 5 + 1 + 4
		// bytes give a count of 10, and the end-of-stream -1 adds nothing.
		assertEquals(255, counting.read());
		assertEquals(4, counting.read(new byte[8], 0, 8));
		assertEquals(-1, counting.read());
		assertEquals(10, counting.getCount());
	}
}

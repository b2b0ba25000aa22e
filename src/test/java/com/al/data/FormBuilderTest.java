/*
 * Checks that FormBuilder gives null before any pair is added, then writes each key=value with a
 * trailing ampersand, leaves spaces and non-ASCII text as they are, encodes as UTF-8, and
 * continues after a given prefix.
 */
package com.al.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class FormBuilderTest {

	@Test
	public void buildsPairsAsUtf8() {
		FormBuilder form = new FormBuilder(null);
		assertNull(form.toBytes());
		form.append("a", "1");
		form.append("名", "x y");
		assertArrayEquals("a=1&名=x y&".getBytes(StandardCharsets.UTF_8), form.toBytes());
		FormBuilder started = new FormBuilder("k=v&");
		started.append("b", "2");
		assertArrayEquals("k=v&b=2&".getBytes(StandardCharsets.UTF_8), started.toBytes());
	}
}

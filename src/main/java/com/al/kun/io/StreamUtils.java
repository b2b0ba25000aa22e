package com.al.kun.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

	/**
	 * Copy all bytes from a InputStream to OutputStream.
	 *
	 * @param input
	 *            InputStream to copy from
	 * @param output
	 *            OutputStream to copy to
	 */
	public static long copy(final InputStream input, final OutputStream output)
			throws IOException {
		// Neither stream is closed or flushed, because both belong to the caller.
		return copy(input, output, 8024);
	}

	public static long copy(final InputStream input, final OutputStream output,
			final int bufferSize) throws IOException {
		final byte[] buffer = new byte[bufferSize];
		int n = 0;
		long count = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			// The count is a long, so totals above 2 GB are correct. An empty input returns 0.
			count += n;
		}
		return count;
	}
}

package com.al.kun.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides a base implementation of {@code InputStream} that counts how many
 * bytes are read from it by keeping track of that number.
 */
public abstract class ByteCountingInputStream extends InputStream {

    /**
     * One-byte scratch buffer, so that read() goes through the subclass's array read.
     */
    private byte[] buffer;

    private long count;

    public ByteCountingInputStream() {
        this.buffer = new byte[1];
        this.count = 0L;
    }

    /**
     * Read one byte from the stream.
     *
     * @return The next byte that was read from the stream or <code>-1</code> if
     *         the end of the stream has been reached.
     * @throws IOException
     *             If something went wrong while reading the next byte.
     */
    @Override
    public int read() throws IOException {
        final int r = this.read(buffer, 0, 1);
        // Masking maps a signed byte to 0-255. Byte 0xFF returns 255 rather than -1, which would
        // be taken for end of stream.
        return (r == -1) ? -1 : (buffer[0] & 0x00FF); 
    }

    /**
     * Increase size.
     *
     * @param cnt
     *            Count to increase.
     */
    protected void addBytes(int cnt) {
        this.addBytes((long) cnt);
    }

    /**
     * counter.
     *
     * @param cnt
     *            Counter to add
     */
    protected void addBytes(long cnt) {
        // -1 is ignored, so a read result can be passed in unchanged at end of stream without
        // lowering the count.
        if (cnt != -1) {
            this.count += cnt;
        }
    }

    /**
     * Provides the number of bytes read from the stream.
     *
     * @return The number of bytes read from the stream.
     */
    public long getCount() {
        return count;
    }

}

package com.al.kun.io;

import java.io.InputStream;

/**
 * Support class to implement counter capabilities.
 * <p>
 * You should increase counter by calling {@link #addBytes(int)}.
 */
public abstract class CountingInputStream extends InputStream {
	
    private long count;

    public CountingInputStream() {
        this.count = 0L;
    }

    /**
     * Increase size.
     * 
     * @param cnt
     *            Count to increase.
     */
    protected void addBytes(int cnt) {
    	// Widening to long keeps totals beyond 2 GB from overflowing.
    	this.addBytes((long) cnt);
    }
    
    /**
     * counter.
     *
     * @param cnt
     *            Counter to add
     */
    protected void addBytes(long cnt) {
        // -1 is ignored, so an end-of-stream read result can be passed straight in.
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

package com.al.kun.io;

import java.io.UnsupportedEncodingException;

/**
 * Static methods for binary matching.
 */
public class ByteMatcher {

    /**
     * Matches given fragment in the beginning of src and dst.
     *
     * Compares characters for equality. Both regions must have the same
     * length to match.
     * @param ascii fragment to be matched
     * @param dst destination byte array
     * @param dstOffset offset to start matching from
     * @param dstLength maximum length
     * @return true if the arrays match
     */
    public static boolean matchesAscii(
            final String ascii,
            final byte[] dst, final int dstOffset, final int dstLength) {
        // free is false, so the fragment and the region must be the same length. "AB" matches a
        // 2-byte region but not a 3-byte one.
        byte[] fragment;
        try {
            fragment = ascii.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            // should never occur
            throw new RuntimeException(e);
        }
        return matchesRegion(fragment, 0, fragment.length, dst, dstOffset, dstLength, false);
    }

    /**
     * Similar to {@link java.util.Arrays#equals}.
     * When sizes are not equal, returns true only if free is set, the common part
     * is equal and the extra bytes of the longer array are zero.
     * @param a to compare
     * @param aOffset offset to start comparison from for a
     * @param aLength maximum length for a
     * @param b to compare
     * @param bOffset offset to start comparison from for b
     * @param bLength maximum length for b
     * @param free whether extra zero bytes are allowed when sizes are not equal
     * @return true if the arrays match
     */
    public static boolean matchesRegion(
    		final byte[] a, final int aOffset, final int aLength,
            final byte[] b, final int bOffset, final int bLength,
            final boolean free) {
        // The common prefix is compared first, and any difference fails whatever free says.
        int length = aLength < bLength ? aLength : bLength;
        for (int i = 0; i < length; i++) {
            if (a[aOffset + i] != b[bOffset + i]) {
                return false;
            }
        }
        // With free set, the longer tail must be all zero. For example {1,2,0,0} against {1,2}
        // matches, but {1,2,0,3} does not. Offsets plus lengths must stay inside the arrays, or an
        // ArrayIndexOutOfBoundsException is thrown.
        if (aLength != bLength) {
            if (free) {
                if (aLength > bLength) {
                    for (int i = bLength; i < aLength; i++) {
                        if (a[aOffset + i] != 0) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    for (int i = aLength; i < bLength; i++) {
                        if (b[bOffset + i] != 0) {
                            return false;
                        }
                    }
                    return true;
                }
            } else {
                return false;
            }
        }
        return true;
    }

}

package com.al.kun.io;

/**
 * Marker interface without members.
 */
public interface Marker {
    // no members
}

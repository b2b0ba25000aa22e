package com.al.data;

/**
 * Type of BrowserView's loader field, which nothing assigns; it has no members.
 */
public interface ObjectCallback {

}

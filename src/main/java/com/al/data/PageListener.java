/*
 * Empty interface; SearchResultView only stores an instance of it.
 */
package com.al.data;

public interface PageListener {

}

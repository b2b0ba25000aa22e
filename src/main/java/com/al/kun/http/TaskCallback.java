/*
 * Receives each actual state change of an HttpTask with its new state.
 */
package com.al.kun.http;

public interface TaskCallback {

	public void onStateChanged(HttpTask task, int state);

}

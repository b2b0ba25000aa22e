package com.al.kun.http;

/**
 * Called by setState with the new state, only when it differs.
 */
public interface TaskCallback {

	public void onStateChanged(HttpResponse2 task, int state);

}

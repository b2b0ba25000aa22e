/*
 * Callback that passes a TaskInfo to its implementer through onResult.
 */
package com.al.data;

public interface ResultCallback
{
	public void onResult(TaskInfo task);
}

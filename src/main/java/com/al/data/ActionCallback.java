/*
 * Single-method callback; implementers react through onEvent, which takes no arguments.
 */
package com.al.data;

public interface ActionCallback
{
	public void onEvent();
}

/*
 * Single-method callback whose onRefresh takes no arguments and returns nothing.
 */
package com.al.data;

public interface RefreshCallback
{
	public void onRefresh();
}

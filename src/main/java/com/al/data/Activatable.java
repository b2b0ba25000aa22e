/*
 * Hook that result lists call on an item when it becomes the selected one.
 */
package com.al.data;

public interface Activatable {
	void activate();
}

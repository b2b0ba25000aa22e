package com.al.data;

/**
 * Told which screenshot thumbnail was tapped.
 */
public interface OnThumbSelectedListener {
	/**
	 * index is the thumbnail's position in the row, counted from 0 in the order added.
	 */
	void onThumbSelected(int index);
}

/*
 * Drives an endless back-and-forth walk of a SelectableList's selection: each message selects the
 * next child or the previous one, flips direction at the first or last child, and posts itself
 * again after the list's scroll interval.
 */
package com.al.kun.search;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
	
	final SelectableList selectableList;
	
	ScrollHandler(SelectableList selectableList) {
		this.selectableList = selectableList;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Reverse direction at either end of the children
		if (selectableList.currentIndex == selectableList.getChildCount() - 1) {
			selectableList.scrollingBack = true;
		} else if (selectableList.currentIndex == 0) {
			selectableList.scrollingBack = false;
		}
		
		// For example, with 3 children at index 2 the walk turns back and selects index 1; at
		// index 0 it turns forward and selects 1.
		if (selectableList.scrollingBack) {
			selectableList.selectChild(selectableList.currentIndex - 1);
		} else {
			selectableList.selectChild(selectableList.currentIndex + 1);
		}

		// Re-posting from the handler is what makes the walk repeat, one step per interval.
		sendMessageDelayed(selectableList.scrollHandler.obtainMessage(0), selectableList.scrollInterval);
	}
}

/*
 * Acts as a one-shot layout listener: on the first global layout it unregisters the list's stored
 * listener, then reapplies the saved selected position with setSelection.
 */
package com.al.kun.search;

import android.view.ViewTreeObserver.OnGlobalLayoutListener;

class SelectionRestorer implements OnGlobalLayoutListener {
	
	final SelectableList selectableList;
	
	SelectionRestorer(SelectableList selectableList) {
		this.selectableList = selectableList;
	}
	
	@Override
	public void onGlobalLayout() {
		selectableList.getViewTreeObserver().removeGlobalOnLayoutListener(selectableList.layoutListener);
		
		selectableList.setSelection(selectableList.selectedPosition);
	}
}

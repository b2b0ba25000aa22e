/*
 * Keeps a SelectableList's selected position in step with its adapter: on a data change it looks
 * for the first adapter item equal to the selected child view, records its index, then reloads the
 * list's items.
 */
package com.al.kun.search;

import android.database.DataSetObserver;
import android.view.View;

class ItemsChangedObserver extends DataSetObserver {
	
	final SelectableList selectableList;
	
	ItemsChangedObserver(SelectableList selectableList) {
		this.selectableList = selectableList;
	}
	
	@Override
	public void onChanged() {
		final View selectedView = selectableList.getChildAt(selectableList.selectedChildIndex);
		
		// With no selected child or no matching item, selectedPosition keeps its earlier value
		// before the reload.
		if (selectedView != null) {
			for (int i = 0; i < selectableList.adapter.getCount(); i++) {
				if (selectedView.equals(selectableList.adapter.getItem(i))) {
					selectableList.selectedPosition = i;
					break;
				}
			}
		}
		
		selectableList.reloadItems();
	}
	
	@Override
	public void onInvalidated() { }
}

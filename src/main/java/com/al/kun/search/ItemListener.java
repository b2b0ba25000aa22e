/*
 * Callbacks that report an item being selected, a selection change with its direction, and a click
 * on an item's view.
 */
package com.al.kun.search;

import android.view.View;

public interface ItemListener {

	public void onItemSelected(int position);

	public void onSelectionChanged(int position, int direction);

	public void onItemClick(View view, int position);
}

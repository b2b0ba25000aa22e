/*
 * Bridges list callbacks to SearchResultView: when an item is reported selected, that item is
 * activated and the tab at the same position is highlighted. Scroll and click callbacks are
 * ignored.
 */
package com.al.data;

import android.view.View;

import com.al.kun.search.ItemListener;

class ResultClickListener implements ItemListener {
	final SearchResultView owner;
	ResultClickListener(SearchResultView resultView) {
		owner = resultView;
	}
	
	@Override
	public void onSelectionChanged(int firstVisible, int visibleCount)
	{ }

	@Override
	public void onItemSelected(int position) {
		((Activatable)owner.items.get(position)).activate();
		owner.tabs.selectTab(position);
	}

	@Override
	public void onItemClick(View v, int position) {
		
	}
}

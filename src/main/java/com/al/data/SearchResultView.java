/*
 * Shows a SelectableList of the given items on a white background, and routes list selections
 * through ResultClickListener to activate the item and sync the tab bar. 300 ms after construction
 * it activates the item at selectedIndex, so setTabBar must be called before then. Every entry of
 * items must implement Activatable.
 */
package com.al.data;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import com.al.kun.search.ListAdapter;
import com.al.kun.search.SelectableList;

import java.util.ArrayList;
import java.util.List;

public class SearchResultView extends LinearLayout {

	private Activity activity;
	private SelectableList list;
	TabBar tabs;
	int selectedIndex;
	private Handler handler = new Handler();	
	private PageListener listener;
	private List selected = new ArrayList();
	ArrayList items = null;

	public SearchResultView(final Activity activity, Marker marker,boolean withSub,ArrayList items,int selectedIndex) {
		super(activity);
		
		this.activity = activity;
		this.setBackgroundColor(0xffffffff);
		list = new SelectableList(this.activity, items.size());	
		this.selectedIndex = selectedIndex;
		this.items = items;
		selected.add(1);
		selected.add(2);
		
		list.setAdapter(new ListAdapter(items), this.selectedIndex);

		list.setItemListener(new ResultClickListener(this));
		this.addView(list, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		handler.postDelayed(new InitialSelectTask(this), 300L);

	}

	public void setTabBar(TabBar tabs){
		this.tabs= tabs;
	}
	
	/**
	 * Moves the list to position; TabBar calls this when a tab tap is released.
	 */
	public void selectItem(int position) {
		list.setSelection(position);
	}

	public void setListener(PageListener l) {
		this.listener = l;
	}
}

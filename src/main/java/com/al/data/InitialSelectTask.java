/*
 * Posted once by SearchResultView to activate the initially selected item and highlight its tab.
 * setTabBar must have run first.
 */
package com.al.data;

class InitialSelectTask implements Runnable{
	final SearchResultView owner;
	InitialSelectTask(SearchResultView resultView) {
		owner = resultView;
	}

	@Override
	public void run() {
		((Activatable)owner.items.get(owner.selectedIndex)).activate();
		owner.tabs.selectTab(owner.selectedIndex);
		
	}
}

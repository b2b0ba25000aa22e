package com.al.data;

/**
 * Callbacks for a download entry's lifecycle; getId must stay stable while registered.
 */
public interface DispatchListener {
	
	public int getId();
	
	public void onStart(AppEntry entry);
	
	public void onEvent(AppEntry entry,int type);
	
	public void onEnd(AppEntry entry);
	
}

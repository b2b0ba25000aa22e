/*
 * Callback contract for notifications about an AppRecord, keyed by the id each listener reports.
 */
package com.al.data;

public interface DispatchListener {
	
	public int getId();
	
	public void onStart(AppRecord entry);
	
	public void onEvent(AppRecord entry,int type);
	
	public void onEnd(AppRecord entry);
	
}

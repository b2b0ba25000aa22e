package com.al.data;

/**
 * A topic that a StatusPanel shows: header colours, the list to load and the title.
 */
public class TaskInfo {
	/**
	 * All header colours are held in one string.
	 */
	public String colors;
	public String query;
	public String title;
}

/*
 * Holds one task row, field for field with the table columns; totalSize starts at -1 for an
 * unknown size.
 */
package com.al.kun.task;

class TaskInfo {
	public TaskInfo() {
	}

	public String url;
	public String filePath;
	public int size;
	public int totalSize = -1;
	public int state;
	public String fileName;
	public String networkInfo;
	public int downloadMode;
	public String eTag;
	public long creationTime;
	public String toString(){
		return "["+url+" "+filePath+" "+state+" "+size+" "+totalSize+"  "+ fileName+"  "+networkInfo+" "+eTag+" "+creationTime+"]";
	}
}

package com.al.data;

/**
 * One app of the store: what the lists show, what a download needs, and the ball's settings for
 * this app. RecordStore keeps it as one line, and the server sends it the same way.
 */
public class AppRecord {

	/**
	 * Separates the fields of one line; the fields themselves never hold a tab.
	 */
	private static final String SEPARATOR = "\t";

	private static final int FIELD_COUNT = 13;

	/** The record's key. */
	public int sortOrder;
	public String title;
	/** The download address. */
	public String appName;
	/** The kind of record, 0 or 1. */
	public int downloads;
	public boolean free;
	/** Size in bytes. */
	public int size;
	public String versionName;
	/** The icon address. */
	public String signature;
	/** Row state: 1 in progress, 2 error, 4 done. */
	public int retryCount;
	/** Progress in percent while the row is in progress. */
	public int index;
	public int versionCode;
	public String iconUrl;
	public int rank;

	/**
	 * Joins the fields in a fixed order; a missing text is written as an empty one.
	 */
	public String toDelimitedString() {
		Object[] fields = { sortOrder, title, appName, downloads, free, size, versionName, signature,
				retryCount, index, versionCode, iconUrl, rank };
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				builder.append(SEPARATOR);
			}
			builder.append(fields[i] == null ? "" : fields[i]);
		}
		return builder.toString();
	}

	/**
	 * Fills the fields back from a line of toDelimitedString; false, with the record unchanged, when
	 * the line is missing, has another number of fields or a number that does not parse.
	 */
	public boolean parseDelimited(String line) {
		if (line == null) {
			return false;
		}
		String[] fields = line.split(SEPARATOR, -1);
		if (fields.length != FIELD_COUNT) {
			return false;
		}
		try {
			int sortOrder = Integer.parseInt(fields[0]);
			int downloads = Integer.parseInt(fields[3]);
			int size = Integer.parseInt(fields[5]);
			int retryCount = Integer.parseInt(fields[8]);
			int index = Integer.parseInt(fields[9]);
			int versionCode = Integer.parseInt(fields[10]);
			int rank = Integer.parseInt(fields[12]);
			this.sortOrder = sortOrder;
			this.title = fields[1];
			this.appName = fields[2];
			this.downloads = downloads;
			this.free = Boolean.parseBoolean(fields[4]);
			this.size = size;
			this.versionName = fields[6];
			this.signature = fields[7];
			this.retryCount = retryCount;
			this.index = index;
			this.versionCode = versionCode;
			this.iconUrl = fields[11];
			this.rank = rank;
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}

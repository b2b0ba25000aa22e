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

	/**
	 * Must equal the number of fields that toDelimitedString writes. A new field means changing
	 * both methods and parseDelimited's indices.
	 */
	private static final int FIELD_COUNT = 13;

	/** The record's key. */
	public int id;
	public String title;
	/** The download address. */
	public String appName;
	/** The kind of record, 0 or 1. */
	public int kind;
	public boolean free;
	/** Size in bytes. */
	public int size;
	public String versionName;
	/** The icon address. */
	public String iconUrl;
	/** Row state: 1 in progress, 2 error, 4 done. */
	public int state;
	/** Progress in percent while the row is in progress. */
	public int progress;
	public int style;
	public String imageDir;
	public int autoTimeout;

	/**
	 * Joins the fields in a fixed order; a missing text is written as an empty one.
	 */
	public String toDelimitedString() {
		// This order is the line format, from index 0 (id) to index 12 (autoTimeout).
		// parseDelimited reads the fields by these indices.
		Object[] fields = { id, title, appName, kind, free, size, versionName, iconUrl,
				state, progress, style, imageDir, autoTimeout };
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				builder.append(SEPARATOR);
			}
			// A null text comes back from parseDelimited as "", not null.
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
		// The limit -1 keeps trailing empty fields, so the count check sees every tab.
		String[] fields = line.split(SEPARATOR, -1);
		if (fields.length != FIELD_COUNT) {
			return false;
		}
		// All numbers are parsed before any field is set. A bad number therefore leaves the record
		// untouched.
		try {
			int id = Integer.parseInt(fields[0]);
			int kind = Integer.parseInt(fields[3]);
			int size = Integer.parseInt(fields[5]);
			int state = Integer.parseInt(fields[8]);
			int progress = Integer.parseInt(fields[9]);
			int style = Integer.parseInt(fields[10]);
			int autoTimeout = Integer.parseInt(fields[12]);
			this.id = id;
			this.title = fields[1];
			this.appName = fields[2];
			this.kind = kind;
			// This never fails: any text but "true" (in any case) gives false.
			this.free = Boolean.parseBoolean(fields[4]);
			this.size = size;
			this.versionName = fields[6];
			this.iconUrl = fields[7];
			this.state = state;
			this.progress = progress;
			this.style = style;
			this.imageDir = fields[11];
			this.autoTimeout = autoTimeout;
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}

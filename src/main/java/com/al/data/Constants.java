package com.al.data;

/**
 * More hidden text, held as tokens like StringDecoder's: the download database and its table,
 * bundle keys, labels and units.
 */
public class Constants {
	/**
	 * Each value equals its field's name. TAG_KEY and PATH_KEY name the Bundle entries of
	 * DownloadListener's finished-download message, so readers must use these same constants.
	 */
	public static final String DOWNLOAD_STORE = "DOWNLOAD_STORE";
	public static final String SEARCH_BUSY_TIP = "SEARCH_BUSY_TIP";
	public static final String COUNT_SUFFIX = "COUNT_SUFFIX";
	public static final String WAITING_LABEL = "WAITING_LABEL";
	public static final String PAUSED_LABEL = "PAUSED_LABEL";
	public static final String RETRY_LABEL = "RETRY_LABEL";
	public static final String PANEL_TITLE = "PANEL_TITLE";
	public static final String DOWNLOAD_LABEL = "DOWNLOAD_LABEL";
	public static final String TAG_KEY = "TAG_KEY";
	public static final String PATH_KEY = "PATH_KEY";
	public static final String KB_UNIT = "KB_UNIT";
	public static final String BYTE_UNIT = "BYTE_UNIT";
}

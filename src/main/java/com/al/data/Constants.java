package com.al.data;

/**
 * More hidden text, held as tokens like StringDecoder's: the download database and its table,
 * bundle keys, labels and units.
 */
public class Constants {
	public static final String DOWNLOAD_STORE = "DOWNLOAD_STORE";
	public static final String SEARCH_BUSY_TIP = "SEARCH_BUSY_TIP";
	public static final String decodedTextAA = "decodedTextAA";
	public static final String decodedTextAB = "decodedTextAB";
	public static final String decodedTextAC = "decodedTextAC";
	public static final String decodedTextAD = "decodedTextAD";
	public static final String decodedTextAG = "decodedTextAG";
	public static final String decodedTextAz = "decodedTextAz";
	public static final String decodedTextCY = "decodedTextCY";
	public static final String decodedTextCZ = "decodedTextCZ";
	public static final String decodedTextDk = "decodedTextDk";
	public static final String decodedTextDl = "decodedTextDl";
}

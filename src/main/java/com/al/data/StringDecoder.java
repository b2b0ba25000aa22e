package com.al.data;

/**
 * Text that the program keeps hidden from readers. Each value is a token, the field's own name;
 * it also serves where the text is used as a name (the asset file, the preference file).
 */
public class StringDecoder {
	public static final String badgeLabel = "badgeLabel";
	public static final String decodedTextAS = "decodedTextAS";
	public static final String decodedTextAk = "decodedTextAk";
	public static final String decodedTextAl = "decodedTextAl";
	public static final String decodedTextAm = "decodedTextAm";
	public static final String decodedTextAq = "decodedTextAq";
	public static final String decodedTextAr = "decodedTextAr";
	public static final String decodedTextAy = "decodedTextAy";
	public static final String decodedTextBn = "decodedTextBn";
	public static final String decodedTextBo = "decodedTextBo";
	public static final String decodedTextBp = "decodedTextBp";
	public static final String decodedTextBq = "decodedTextBq";
	public static final String decodedTextBr = "decodedTextBr";
	public static final String decodedTextBs = "decodedTextBs";
	public static final String decodedTextCg = "decodedTextCg";
	public static final String decodedTextDe = "decodedTextDe";
	public static final String decodedTextDf = "decodedTextDf";
	public static final String decodedTextDg = "decodedTextDg";
	public static final String decodedTextDh = "decodedTextDh";
	public static final String decodedTextDj = "decodedTextDj";
	public static final String decodedTextDk = "decodedTextDk";
	public static final String decodedTextDl = "decodedTextDl";
	public static final String defaultTitle = "defaultTitle";
	public static final String grayStarIconName = "grayStarIconName";
	public static final String imageArchiveAsset = "imageArchiveAsset";
	public static final String orangeStarIconName = "orangeStarIconName";
	public static final String orangeTriangleIconName = "orangeTriangleIconName";
	public static final String pinkTriangleIconName = "pinkTriangleIconName";
	public static final String proxyApn = "proxyApn";
	public static final String proxyApnAlt = "proxyApnAlt";
	public static final String proxyApnOther = "proxyApnOther";
	public static final String recordPreferencesName = "recordPreferencesName";
	public static final String searchIconName = "searchIconName";
}

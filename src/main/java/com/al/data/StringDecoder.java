/*
 * Holds the program's text constants in one place, so callers refer to a text by its field. For
 * example, DownloadListener uses downloadNotificationTitle as its notification's title. Since a
 * value is also used as a name, changing it changes what that name finds.
 */
package com.al.data;

/**
 * Text that the program keeps hidden from readers. Each value is a token, the field's own name;
 * it also serves where the text is used as a name (the asset file, the preference file).
 */
public class StringDecoder {
	public static final String badgeLabel = "badgeLabel";
	/**
	 * Title of the progress notification that DownloadListener shows for each app download.
	 */
	public static final String downloadNotificationTitle = "downloadNotificationTitle";
	public static final String progressLabel = "progressLabel";
	public static final String errorLabel = "errorLabel";
	public static final String doneLabel = "doneLabel";
	public static final String tipPrefix = "tipPrefix";
	public static final String tipSuffix = "tipSuffix";
	public static final String defaultImageDir = "defaultImageDir";
	public static final String hintText = "hintText";
	public static final String hintTextAlt = "hintTextAlt";
	public static final String cleanTipPrefix = "cleanTipPrefix";
	public static final String cleanTipSuffix = "cleanTipSuffix";
	public static final String closeTipPrefix = "closeTipPrefix";
	public static final String closeTip = "closeTip";
	public static final String lowStorageTip = "lowStorageTip";
	public static final String proxyNetworkType = "proxyNetworkType";
	public static final String proxyNetworkTypeAlt = "proxyNetworkTypeAlt";
	public static final String proxyNetworkTypeOther = "proxyNetworkTypeOther";
	public static final String altGatewayNetworkType = "altGatewayNetworkType";
	public static final String modeExtra = "modeExtra";
	/**
	 * Separate from Constants.KB_UNIT and BYTE_UNIT, which hold tokens of their own.
	 */
	public static final String kbUnit = "kbUnit";
	public static final String byteUnit = "byteUnit";
	public static final String defaultTitle = "defaultTitle";
	public static final String grayStarIconName = "grayStarIconName";
	/**
	 * Used as the asset's name, so the asset must be stored under exactly this text.
	 */
	public static final String imageArchiveAsset = "imageArchiveAsset";
	public static final String orangeStarIconName = "orangeStarIconName";
	public static final String orangeTriangleIconName = "orangeTriangleIconName";
	public static final String pinkTriangleIconName = "pinkTriangleIconName";
	public static final String proxyApn = "proxyApn";
	public static final String proxyApnAlt = "proxyApnAlt";
	public static final String proxyApnOther = "proxyApnOther";
	/**
	 * Used as the preference file's name; a different value opens a different file, and values
	 * kept under the old name are no longer read.
	 */
	public static final String recordPreferencesName = "recordPreferencesName";
	public static final String searchIconName = "searchIconName";
}

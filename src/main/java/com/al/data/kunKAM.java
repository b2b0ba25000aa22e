package com.al.data;

/**
 * The ball's settings: whether the clean target is turned off, and the activity a tap opens.
 */
public class kunKAM {

	private static kunKAM instance;

	/** The activity that a tap on the ball opens. */
	public static Class mBActivity = kunKBActivity.class;

	private boolean closeClearRAM = false;

	/**
	 * Created on the first call and then kept; closeClearRAM starts false and nothing here changes
	 * it.
	 */
	public static kunKAM getInstance() {
		if (instance == null) {
			instance = new kunKAM();
		}
		return instance;
	}

	/**
	 * True when the clean target is turned off.
	 */
	public boolean getCloseClearRAM() {
		return closeClearRAM;
	}
}

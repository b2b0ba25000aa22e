package com.al.data;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity of the program that keeps its live instance, so a tap on the ball can close it.
 */
public class kunKAActivity extends Activity {

	/**
	 * Holds the most recently created instance; any onDestroy clears it, so it is null before the
	 * first create and after a destroy.
	 */
	private static Activity activity;

	public static Activity currentActivity() {
		return activity;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	protected void onDestroy() {
		// Cleared before super so the static never points at a destroyed activity.
		activity = null;
		super.onDestroy();
	}
}

package com.al.data;

import android.app.Activity;
import android.os.Bundle;

/**
 * The program's start and the activity a tap on the ball opens: the store's search screen, and
 * the ball of the mode it was started with (the panel when started from the launcher).
 */
public class kunKBActivity extends Activity {

	private static Activity activity;

	public static Activity getActivity() {
		return activity;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The store's activity is kept only while it lives; onDestroy sets it back to null.
		activity = this;
		setContentView(new SearchBar(this));
		// The application context is passed because the ball stays on screen after this activity
		// is destroyed. Without the mode extra the mode is 0, the panel ball.
		FloatBall.getInstance(getApplicationContext(), getIntent().getIntExtra(FloatBall.EXTRA_MODE, 0)).show(0);
	}

	protected void onDestroy() {
		activity = null;
		super.onDestroy();
	}
}

/*
 * Manages a draggable overlay added through the window manager in icon mode (1) or panel mode (0),
 * with one static instance kept per mode. Touch events move the window, tell a tap from a drag by
 * dp thresholds, and test two FloatingView drop targets while dragging. When the launcher is on
 * top, dropping on the bottom target fades and hides the ball. In panel mode, dropping on the top
 * target launches a MemoryCleaner. playAnimation picks per-zone frames from AnimationLoader or
 * falls back to a static asset image, then posts helper Runnables that start the frames and chain
 * later moves. The static context and windowManager are shared with those tasks.
 */
package com.al.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.al.kun.task.DownloadManager;
import com.al.kun.util.AssetImageLoader;

public class FloatBall extends LinearLayout {
	/**
	 * Because gravity is TOP|LEFT, x and y are the window's top-left corner in pixels.
	 */
	private WindowManager.LayoutParams layoutParams = null;
	/**
	 * This is replaced on every getInstance call and is read by the helper tasks through
	 * FloatBall.context.
	 */
	static Context context;
	protected static FloatBall iconInstance;
	protected static FloatBall panelInstance;

	private static WindowManager windowManager = null;

	/**
	 * Holds the gap between raw screen Y and window Y, and -1 means it must be measured again. For
	 * example, rawY 500, window y 300 and in-view y 20 give 180.
	 */
	private int offsetY = -1;

	int screenWidth = 0;
	int screenHeight = 0;

	/**
	 * Holds the finger position inside the view at ACTION_DOWN, which is subtracted so the window
	 * does not jump under the finger.
	 */
	private float touchOffsetX;
	private float touchOffsetY;

	private ActionCallback clickListener;

	
	private boolean active = true;
	private int reserved = 0;
	private int mode;
	/**
	 * Holds the pixel width of the left and right edge zones, reset to 30dp by every constructor.
	 * Because it is static, both instances share it.
	 */
	private static int edgeThreshold = 50;
	private static int MODE_ICON = 1;
	private static int MODE_PANEL = 0;

	/**
	 * Any mode other than 1 returns the panel instance. It also refreshes the static context and
	 * windowManager, which the constructor needs before it runs.
	 */
	public static FloatBall getInstance(Context context, int mode) {
		FloatBall.context = context;
		windowManager = (WindowManager) FloatBall.context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);

		if (mode == MODE_ICON) {
			if (iconInstance == null) {
				iconInstance = new FloatBall(context, mode);
			}
			return iconInstance;
		} else {
			if (panelInstance == null) {
				panelInstance = new FloatBall(context, mode);
			}
			return panelInstance;
		}
	}

	private Handler handler;
	ImageView icon;
	/**
	 * These default sizes are replaced by the first frame's intrinsic size in playFrames and are
	 * used to center the ball.
	 */
	private int iconWidth = 73;
	int iconHeight = 100;
	private float rawY;
	public static int style = 0;
	protected static String imageDir = StringDecoder.defaultImageDir;
	private String hintText = StringDecoder.hintText;
	/**
	 * Here it is only tested against zero: a value of 0 stops restartIdleTimer from starting a
	 * timer.
	 */
	private int autoTimeout = 1800;

	public static final String EXTRA_MODE = StringDecoder.modeExtra;
	public static String resPath = "";

	/**
	 * Relies on the static windowManager set by getInstance. It reads the current app record,
	 * builds the single ImageView child, places the window by mode, and adds it.
	 */
	public FloatBall(Context context, int mode) {
		super(context);

		AppRecord entry = Utils.loadCurrentApp(context);
		style = entry.style;
		imageDir = entry.imageDir;
		resPath = Utils.getBaseNameBeforeDot(entry.appName);
		hintText = style == 0 ? StringDecoder.hintText : StringDecoder.hintTextAlt;
		autoTimeout = entry.autoTimeout;

		handler = new Handler();

		setOrientation(HORIZONTAL);
		icon = new ImageView(FloatBall.context);
		addView(icon);
		// At density 3 this gives 90 pixels.
		edgeThreshold = Utils.dpToPx(FloatBall.context, 30);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		this.mode = mode;
		layoutParams = new WindowManager.LayoutParams();
		if (mode == MODE_ICON) {
			Drawable d = AssetImageLoader.loadDrawable(FloatBall.context, 22);
			icon.setImageDrawable(d);
		} else if (mode == MODE_PANEL) {
			// The view is not yet added, so any failing updateViewLayout inside playAnimation is
			// swallowed by its catch block, and the later fields still set the final layout.
			collapse();
		}

		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable plus not touch modal lets touches outside the ball reach the apps below.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		// For a 1920-pixel-tall screen, the icon starts at the right edge at y 213, and the panel
		// starts at the left edge at y 1440 (1920/4*3).
		if (mode == MODE_ICON) {
			layoutParams.x = screenWidth;
            layoutParams.y = screenHeight/9;
		} else if (mode == MODE_PANEL) {
			layoutParams.x = 0;
			layoutParams.y = screenHeight/4*3;
			DownloadManager.getInstance(FloatBall.context);
		}

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Instance 1 serves below as the top drop target and instance 2 as the bottom one.
		FloatingView.getInstance(FloatBall.context, 1);
		FloatingView.getInstance(FloatBall.context, 2);
		windowManager.addView(this, layoutParams);
	}

	private boolean overTarget = false;
	private boolean overCloseTarget = false;
	private float downRawX;
	private float downRawY;
	float rawX;
	/**
	 * Throttles the cleaning hint toast to at most one per 1.5 seconds.
	 */
	private long lastToastTime = System.currentTimeMillis();

	private long lastClickTime;

	private CountDownTimer idleTimer;

	/**
	 * rawY is shifted into window coordinates by offsetY. Returning true for every action keeps
	 * the whole gesture delivered to this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (offsetY == -1)
			offsetY = (int) (event.getRawY() - (layoutParams.y + event.getY()));

		rawX = event.getRawX();
		rawY = event.getRawY() - offsetY;
		final FloatingView top = FloatingView.getInstance(context, 1);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isClick = true;
			// Reset and measured again on each press, so every gesture uses a fresh gap.
			offsetY = -1;
			if (offsetY == -1)
				offsetY = (int) (event.getRawY() - (layoutParams.y + event
						.getY()));

			if (mode == MODE_PANEL) {
				setDownState();
			} else if (mode == MODE_ICON) {
				setIconLeft();
			}
			touchOffsetX = event.getX();
			touchOffsetY = event.getY();
			downRawX = rawX;
			downRawY = rawY;

			// Refreshed on each press so that edge tests follow the current display width, for
			// example after rotation.
			screenWidth = windowManager.getDefaultDisplay().getWidth();

			updateClearState(top);

			break;
		case MotionEvent.ACTION_UP:
			overTarget = false;
			overCloseTarget = false;
			if (mode == MODE_PANEL) {
				// Panel mode shows zone 3, 5 or 1 depending on where the finger lifts. For edge
				// zones, playAnimation pins rawX to 0 or screenWidth.
				playAnimation(getZone(rawX));
			} else if (mode == MODE_ICON) {
				setIconRight();
			}
			// Runs after playAnimation, so the pinned rawX carries the window to the chosen edge.
			updatePosition();

			float fx = Math.abs(rawX - downRawX);
			float fy = Math.abs(rawY - downRawY);

			// Counts as a tap only if no move cleared isClick and the total shift is under 40dp
			// across and 13dp down. At density 3 that is 120 by 39 pixels.
			if (isClick && fx < Utils.dpToPx(FloatBall.context, 40) && fy < Utils.dpToPx(FloatBall.context, 13)) {
				handleTap();
			}

			touchOffsetY = 0;
			touchOffsetX = 0;
			finishDrag(top);

			break;
		case MotionEvent.ACTION_MOVE:
			updatePosition();
			checkTrashTarget(top);

			float fxx = Math.abs(rawX - downRawX);
			float fyy = Math.abs(rawY - downRawY);

			// Once the shift passes the thresholds, isClick stays false for the rest of the
			// gesture even if the finger returns.
			if (fxx > Utils.dpToPx(FloatBall.context, 40) || fyy > Utils.dpToPx(FloatBall.context, 13)) {
				isClick = false;
			}
			break;
		}
		return true;
	}

	private boolean isClick = true;

	/**
	 * When the launcher is on top, it shows the bottom target. In every case, the top target is
	 * shown only in panel mode while getCloseClearRAM is false. The hint toast appears only
	 * outside the launcher.
	 */
	private void updateClearState(FloatingView top) {
		if (Utils.isLauncherOnTop(context)) {
			FloatingView bottom = FloatingView.getInstance(context, 2);
			bottom.show();
			
			if (kunKAM.getInstance().getCloseClearRAM()) {
				return;
			}
			if (mode == MODE_ICON) {
				return;
			}
			
			FloatingView.getInstance(context, 1).show();
		} else {
			if (kunKAM.getInstance().getCloseClearRAM()) {
				return;
			}
			if (mode == MODE_ICON) {
				return;
			}
			
			if (top == null) 
				return;
			top.show();
			if (FloatingView.isShowing
					&& System.currentTimeMillis() - lastToastTime > 1500) {
				lastToastTime = System.currentTimeMillis();
				try {
					Toast.makeText(
							context,
							StringDecoder.cleanTipPrefix + hintText
							+ StringDecoder.cleanTipSuffix,
							1000).show();
				} catch (android.view.InflateException e) {
				}
			}
		}

	}

	/**
	 * The overCloseTarget and overTarget flags make the vibration, toast and mark animation fire
	 * once on entering a target and rearm on leaving it.
	 */
	private void checkTrashTarget(FloatingView top) {
		if (Utils.isLauncherOnTop(context)) {
			FloatingView bottom = FloatingView.getInstance(context, 2);
			Rect targetRect = bottom.getRect(2);
			Vibrator vibrator;
			if (targetRect.contains((int) rawX, (int) rawY)) {
				if (!overCloseTarget) {
					overCloseTarget = true;

					vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
					if (mode == MODE_PANEL) {
						Toast.makeText(
								context,
								StringDecoder.closeTipPrefix + hintText,
								1500).show();
					} else {
						Toast.makeText(context, StringDecoder.closeTip,
								1500).show();
					}
				}
			} else {
				overCloseTarget = false;
			}
		}

		// The top target below exists only in panel mode while getCloseClearRAM is false.
		if (kunKAM.getInstance().getCloseClearRAM()) {
			return;
		}
		if (mode == MODE_ICON) {
			return;
		}
		
		if (top == null) {
			return;
		}

		Rect targetRect = top.getRect(1);
		Vibrator vibrator;
		if (targetRect.contains((int) rawX, (int) rawY)) {
			if (!overTarget) {
				overTarget = true;
				top.startMarkAnimation();
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
			}
		} else {
			overTarget = false;
			top.hideMark();
		}

	}

	Runnable launchTask = new LaunchBallTask(this);
	/**
	 * Fades from full to zero alpha. finishDrag sets its 900 ms duration, which matches the
	 * SettleTask delay.
	 */
	Animation fadeOut = new AlphaAnimation(1, 0);

	/**
	 * Runs on release. A drop on the bottom target while the launcher is on top fades out and
	 * later settles. A drop on the top target starts the launch sequence. Otherwise the targets
	 * are hidden.
	 */
	private void finishDrag(FloatingView top) {
		fadeOut.setDuration(900);
		if (Utils.isLauncherOnTop(context)) {
			FloatingView bottom = FloatingView.getInstance(context, 2);
			Rect targetRect = bottom.getRect(2);
			if (targetRect.contains((int) rawX, (int) rawY)) {
				FloatingView.getInstance(context, 2).fadeOut();
				if (icon != null) {
					icon.startAnimation(fadeOut);
				}
				handler.postDelayed(new SettleTask(this), 900);
			} else {
				FloatingView.getInstance(context, 2).hide();
			}
		} else {
			FloatingView.getInstance(context, 2).hide();
		}

		if (kunKAM.getInstance().getCloseClearRAM()) {
			return;
		}
		if (mode == MODE_ICON) {
			return;
		}
		
		if (top == null) {
			return;
		}

		Rect targetRect = top.getRect(1);
		if (targetRect.contains((int) rawX, (int) rawY)) {
			handler.postDelayed(launchTask, 42);
			// Runs before moveTo, so iconWidth already holds the zone 7 first-frame width when
			// frames exist. A 1080-pixel screen and width 73 give x 504.
			playAnimation(7);
			moveTo(screenWidth / 2 - iconWidth / 2, layoutParams.y);
			handler.postDelayed(new HideRamTask(this), 900);

		} else {
			top.hide();
		}
	}

	/**
	 * Package-private so the helper tasks can reposition the ball. Layout errors, such as the view
	 * not being attached, are swallowed.
	 */
	final void moveTo(int x, int y) {
		layoutParams.x = x;
		layoutParams.y = y;
		try {
			windowManager.updateViewLayout(this, layoutParams);
		} catch (Exception e) {
		}
	}

	private void handleTap() {
		if (lastClickTime == 0)
			lastToastTime = System.currentTimeMillis();

		// A second tap within 300 ms of the last accepted one is ignored.
		if (Math.abs(System.currentTimeMillis() - lastClickTime) < 300) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		offsetY = -1;

		// With no callback set, a tap toggles: it opens the main activity when neither activity is
		// present, and otherwise finishes whichever ones exist.
		if (clickListener != null) {
			clickListener.onEvent();
		} else {
			Activity prevActivity = kunKAActivity.currentActivity();
			Activity currentActivity = kunKBActivity.getActivity();
			if (prevActivity == null && currentActivity == null) {
				openMainActivity();
				// Type 0 only cancels the pending idle timer.
				restartIdleTimer(0);
			} else {
				if (prevActivity != null)
					prevActivity.finish();
				if (currentActivity != null)
					currentActivity.finish();
			}
		}
	}

	private void openMainActivity() {
		Intent intent = new Intent();
		intent.setClass(context, kunKAM.mBActivity);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (mode == MODE_ICON) {
			intent.putExtra(EXTRA_MODE, MODE_ICON);
		} else {
			intent.putExtra(EXTRA_MODE, MODE_PANEL);
		}
		context.startActivity(intent);

		// Reports step -11 for icon mode or -12 for panel mode, and only when a stored value
		// exists.
		if (Utils.loadStoredValue(context) != null) {
			if (mode == MODE_ICON) {
				Utils.trackInstallStep(Utils.loadStoredValue(context), -11, 1, false, 0);
			} else if (mode == MODE_PANEL) {
				Utils.trackInstallStep(Utils.loadStoredValue(context), -12, 1, false, 0);
			}
		}
		if (mode == MODE_ICON) {
			return;
		}
	}

	/**
	 * Places the window's top-left corner at the finger minus the in-view touch offset.
	 */
	private void updatePosition() {
		layoutParams.x = (int) (rawX - touchOffsetX);
		layoutParams.y = (int) (rawY - touchOffsetY);
		try {
			windowManager.updateViewLayout(this, layoutParams);
		} catch (Exception e) {
		}
	}

	private void setDownState() {
		playAnimation(1);
	}

	private void setIconLeft() {
		// Asset 21 is shown while pressed, and asset 22 on release and at construction.
		Drawable d = AssetImageLoader.loadDrawable(context, 21);
		icon.setImageDrawable(d);
	}

	private void setIconRight() {
		Drawable d = AssetImageLoader.loadDrawable(context, 22);
		icon.setImageDrawable(d);
	}

	/**
	 * Also updates rawX so that later getZone and SnapTask calls see the chosen edge.
	 */
	public void moveToSide(boolean leftSide, int y) {
		if (leftSide) {
			layoutParams.x = 0;
			rawX = 0;
		} else {
			layoutParams.x = screenWidth;
			rawX = screenWidth;
		}
		layoutParams.y = y;
		try {
			windowManager.updateViewLayout(this, layoutParams);
		} catch (Exception e) {
		}
	}

	public void setPosition(int x, int y) {
		layoutParams.x = x;
		layoutParams.y = y;
		try {
			windowManager.updateViewLayout(this, layoutParams);
		} catch (Exception e) {
		}
	}

	/**
	 * Zone 0 plays the snap frames that lead to SnapTask and starts the idle countdown.
	 */
	public void collapse() {
		playAnimation(0);
		restartIdleTimer(1);
	}

	/**
	 * Style 1 swaps asset indexes 19, 20 and 23 for 32, 33 and 34. Any other index or style is
	 * returned unchanged.
	 */
	public int mapImage(int index) {
		if (style == 1) {
			switch (index) {
			case 19:
				return 32;
			case 20:
				return 33;
			case 23:
				return 34;

			}
		}
		return index;
	}

	/**
	 * Zones 3 and 4 mean left, 5 and 6 mean right, and anything else means middle. If
	 * AnimationLoader has no frames, it shows the static bitmap scaled by 1/1.5 in dp, so a 120x90
	 * bitmap becomes dpToPx 80x60. It returns quietly if that bitmap is also missing.
	 */
	public void playAnimation(int zone) {
		Bitmap bitmap = null;
		int resId = 0;

		switch (zone) {
		case 3: // left
		case 4: // left
			resId = mapImage(19);
			rawX = 0;
			break;
		case 5: // right
		case 6: // right
			resId = mapImage(20);
			rawX = screenWidth;
			break;
		default: // middle
			resId = mapImage(23);
			break;
		}

		AnimationLoader loader = AnimationLoader.getInstance(context);
		AnimationDrawable frames = loader.createAnimation(resPath, zone);
		if (frames == null) {
			bitmap = AssetImageLoader.loadBitmap(context, resId);
			if (bitmap == null)
				return;

			LayoutParams lp = new LayoutParams(Utils.dpToPx(
					context, (int) (bitmap.getWidth() / 1.5f)), Utils.dpToPx(
					context, (int) (bitmap.getHeight() / 1.5f)));
			icon.setLayoutParams(lp);

			Drawable d = AssetImageLoader.loadDrawable(context, resId);
			icon.setImageDrawable(d);
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			try {
				windowManager.updateViewLayout(this, layoutParams);
			} catch (Exception e) {
			}
			return;
		}
		playFrames(zone, frames);
	}

	/**
	 * Sizes the icon to the first frame and then posts a zone-specific starter. Posting defers the
	 * start until after the pending layout pass.
	 */
	public void playFrames(int zone, AnimationDrawable frames) {
		if (frames == null)
			return;
		iconWidth = frames.getFrame(0).getIntrinsicWidth();
		iconHeight = frames.getFrame(0).getIntrinsicHeight();

		LayoutParams lp = new LayoutParams(iconWidth, iconHeight);
		icon.setLayoutParams(lp);

		icon.setImageDrawable(frames);
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		try {
			windowManager.updateViewLayout(this, layoutParams);
		} catch (Exception e) {
		}

		if (zone == 7) {
			icon.setVisibility(View.GONE);
			// The window ignores touches during the launch animation until a later playAnimation,
			// through playFrames, restores the flags.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			try {
				windowManager.updateViewLayout(this, layoutParams);
			} catch (Exception e) {
			}
			icon.post(new FrameStartTask(this, frames));
		} else if (zone == 0) {
			icon.post(new EdgeSnapStartTask(this, frames));
		} else if (zone == 4 || zone == 6 || zone == 2) {
			icon.post(new StartAnimTask(this, frames));
		} else {
			icon.post(new AnimationStarter(this, frames));
		}
	}

	/**
	 * An argument of 1 reloads the app record. A panel that was GONE replays zone 0 before it
	 * becomes visible.
	 */
	public void show(int updateInfo) {
		if (context != null) {
			if (updateInfo == 1) {
				AppRecord entry = Utils.loadCurrentApp(context);
				style = entry.style;
				imageDir = entry.imageDir;
				resPath = Utils.getBaseNameBeforeDot(entry.appName);
				hintText = style == 0 ? StringDecoder.hintText : StringDecoder.hintTextAlt;
				autoTimeout = entry.autoTimeout;
			}
		}

		if (this.getVisibility() == View.GONE && mode == MODE_PANEL) {
			playAnimation(0);
		}
		this.setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Always cancels the old timer. A new 5-minute IdleTimer ticking each second starts only in
	 * panel mode, with a type other than 0 and a nonzero autoTimeout.
	 */
	public synchronized void restartIdleTimer(int type) {
		if (idleTimer != null) {
			idleTimer.cancel();
		}
		if (mode == MODE_ICON) {
			return;
		}
		if (type == 0) {
			return;
		}

		if (autoTimeout == 0)
			return;

		long duration = 1000 * 60 * 5; // 5 minutes
		idleTimer = new IdleTimer(this, duration, 1000).start();
	}

	/**
	 * With a 90-pixel threshold on a 1080-pixel screen, rawX 50 gives zone 4, 1000 gives 6, and
	 * 500 gives 2. All of these go to StartAnimTask.
	 */
	public void snapToNearestEdge() {
		if (rawX < edgeThreshold) {
			playAnimation(4);
		} else if (rawX > screenWidth - edgeThreshold) {
			playAnimation(6);
		} else {
			playAnimation(2);
		}
	}

	/**
	 * Both bounds are strict, so x exactly equal to edgeThreshold falls in the middle zone 1.
	 */
	public int getZone(float x) {
		int zone = 1;
		if (x < edgeThreshold) {
			zone = 3;
		} else if (x > screenWidth - edgeThreshold) {
			zone = 5;
		}
		return zone;
	}
}

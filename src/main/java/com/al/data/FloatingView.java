package com.al.data;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * The two drop targets of the ball, each in its own overlay window across the screen: 1 the top
 * "clean" target, 2 the bottom "close" target shown over the home screen. Both are hidden at first.
 */
public class FloatingView extends FrameLayout {

	/**
	 * One window per type. Type 1 is the top target, and any other value gets the bottom instance.
	 */
	private static FloatingView topInstance;
	private static FloatingView bottomInstance;

	/** The top target is showing. */
	public static boolean isShowing = false;

	private int type;
	private int screenWidth;
	private int screenHeight;
	private int targetHeight;
	private View mark;
	private View target;

	/**
	 * Each instance adds its window once, in the constructor. Later calls return it and ignore
	 * their context.
	 */
	public static FloatingView getInstance(Context context, int type) {
		if (type == 1) {
			if (topInstance == null) {
				topInstance = new FloatingView(context, type);
			}
			return topInstance;
		}
		if (bottomInstance == null) {
			bottomInstance = new FloatingView(context, type);
		}
		return bottomInstance;
	}

	private FloatingView(Context context, int type) {
		super(context);
		this.type = type;
		WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// The screen size is read once. A later rotation does not change getRect.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		targetHeight = Utils.dpToPx(context, 80);

		// A round target in the middle of the band; the mark, a wider ring, shows while the ball
		// is over the top target.
		int size = Utils.dpToPx(context, 60);
		mark = new View(context);
		mark.setBackgroundDrawable(createCircle(0x00000000, 0xffffffff));
		mark.setVisibility(View.GONE);
		addView(mark, new LayoutParams(size + Utils.dpToPx(context, 12), size + Utils.dpToPx(context, 12),
				Gravity.CENTER));
		target = new View(context);
		target.setBackgroundDrawable(createCircle(type == 1 ? 0xcc43a047 : 0xcce53935, 0xffffffff));
		addView(target, new LayoutParams(size, size, Gravity.CENTER));
		setVisibility(View.GONE);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// An overlay above other apps, which needs the overlay permission.
		lp.type = WindowManager.LayoutParams.TYPE_PHONE;
		lp.format = PixelFormat.TRANSLUCENT;
		// The band never takes focus or touches, so input passes to what lies below.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		// Full width and targetHeight tall at the top or bottom edge, the same band getRect
		// reports.
		lp.gravity = Gravity.LEFT | (type == 1 ? Gravity.TOP : Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = targetHeight;
		windowManager.addView(this, lp);
	}

	private GradientDrawable createCircle(int fill, int stroke) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(fill);
		circle.setStroke(Utils.dpToPx(getContext(), 3), stroke);
		return circle;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		if (type == 1) {
			isShowing = true;
		}
	}

	public void hide() {
		// The mark is cleared first so its endless pulse stops.
		hideMark();
		setVisibility(View.GONE);
		if (type == 1) {
			isShowing = false;
		}
	}

	/**
	 * Fades the target out over 900 ms, the time the ball takes to fade after a drop on it.
	 */
	public void fadeOut() {
		Animation fade = new AlphaAnimation(1, 0);
		fade.setDuration(900);
		// Only the drawing fades. Without fillAfter the target shows fully again when the
		// animation ends.
		target.startAnimation(fade);
	}

	/**
	 * The band of target 1 (the top of the screen) or 2 (the bottom), in screen coordinates. It
	 * holds x = screenWidth, where a drop in the right edge zone lands.
	 */
	public Rect getRect(int type) {
		// For example, a screen 1920 high with an 80 dp band of 240 px (density 3) gives 1680 to
		// 1920.
		int top = type == 1 ? 0 : screenHeight - targetHeight;
		// Rect's right edge is exclusive, so screenWidth + 1 keeps x = screenWidth inside. A width
		// of 1080 gives a right edge of 1081.
		return new Rect(0, top, screenWidth + 1, top + targetHeight);
	}

	/**
	 * Marks the target while the ball is over it: the ring shows and pulses.
	 */
	public void startMarkAnimation() {
		mark.setVisibility(View.VISIBLE);
		// Grows 15% about its centre over 300 ms and back, forever, until hideMark clears it.
		Animation pulse = new ScaleAnimation(1, 1.15f, 1, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		pulse.setDuration(300);
		pulse.setRepeatCount(Animation.INFINITE);
		pulse.setRepeatMode(Animation.REVERSE);
		mark.startAnimation(pulse);
	}

	public void hideMark() {
		mark.clearAnimation();
		mark.setVisibility(View.GONE);
	}
}

/*
 * Drives the floating ball directly: touches go straight to onTouchEvent, looper time is advanced
 * by hand for animations and timers, and window positions are read from the ball's WindowManager
 * params. The ball, both drop targets and the animation loader live in static fields, so each test
 * starts by clearing them, and record() can first store an AppRecord for this package whose
 * imageDir holds per-zone frame folders. The cases cover starting, tapping, dragging and edge
 * pinning, the clean target, the hide target over the home screen, the idle timer and style 1's
 * image mapping.
 */
package com.al.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.al.kun.util.AssetImageLoader;
import com.al.kun.util.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatBallTest {
	private Application context;
	private ActivityManager am;

	@Before
	public void reset() throws Exception {
		// FloatBall, FloatingView and AnimationLoader keep their instances and isShowing in static
		// fields, which would carry windows built on an earlier test's context into this one; the
		// private ones are cleared by reflection.
		context = RuntimeEnvironment.getApplication();
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		FloatBall.iconInstance = null;
		FloatBall.panelInstance = null;
		for (String name : new String[] { "topInstance", "bottomInstance", "instance" }) {
			java.lang.reflect.Field field = (name.equals("instance") ? AnimationLoader.class : FloatingView.class)
					.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		FloatingView.isShowing = false;
	}

	/** Stores this app's record; zones 3 to 7 get as many frames as their number under imageDir. */
	private void record(int style, int autoTimeout, boolean frames) throws Exception {
		AppRecord record = new AppRecord();
		record.title = context.getPackageName();
		record.appName = "ball.apk";
		record.style = style;
		record.autoTimeout = autoTimeout;
		// Without frames imageDir points at an empty none folder, so no zone has frames; with them
		// zone 5, say, gets 0.png to 4.png of blank 40 by 40 pixels under ball/5.
		record.imageDir = new File(context.getCacheDir(), frames ? "frames" : "none").getPath();
		for (int zone = 3; frames && zone <= 7; zone++) {
			File dir = new File(record.imageDir, "ball/" + zone);
			dir.mkdirs();
			for (int i = 0; i < zone; i++) {
				FileOutputStream out = new FileOutputStream(new File(dir, i + ".png"));
				Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		}
		RecordStore.saveRecord(context, record);
	}

	private static WindowManager.LayoutParams window(View view) {
		return (WindowManager.LayoutParams) view.getLayoutParams();
	}

	/** A touch at a screen point; the ball reads the raw point, the view the point inside it. */
	private static void touch(FloatBall ball, int action, int x, int y) {
		// obtain sets both the raw and the local point to the screen point, and setLocation then
		// shifts only the local one, so a window at x 100 touched at 110 gives getX 10 and getRawX
		// 110.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		event.setLocation(x - window(ball).x, y - window(ball).y);
		ball.onTouchEvent(event);
	}

	private static void drag(FloatBall ball, int fromX, int fromY, int toX, int toY) {
		touch(ball, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(ball, MotionEvent.ACTION_MOVE, toX, toY);
		touch(ball, MotionEvent.ACTION_UP, toX, toY);
	}

	private static void tap(FloatBall ball) {
		// The tap is a down, move and up at one point 5 px inside the window's top-left corner.
		drag(ball, window(ball).x + 5, window(ball).y + 5, window(ball).x + 5, window(ball).y + 5);
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Holds only while the icon shows an AnimationDrawable.
	 */
	private static int frames(FloatBall ball) {
		return ((AnimationDrawable) ball.icon.getDrawable()).getNumberOfFrames();
	}

	@Test
	public void startShowsTheSearchScreenAndTheBallOfTheMode() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		kunKBActivity activity = Robolectric.buildActivity(kunKBActivity.class, launcher).setup().get();
		assertSame(activity, kunKBActivity.getActivity());
		// A launcher start with no mode extra gets mode 0: the search screen, and the panel ball
		// shown with image 23 while no icon ball exists.
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof SearchBar);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		assertTrue(((ShadowWindowManagerImpl) shadowOf(wm)).getViews().contains(FloatBall.panelInstance));
		assertSame(AssetImageLoader.loadDrawable(context, 23), FloatBall.panelInstance.icon.getDrawable());
		assertNull(FloatBall.iconInstance);

		// With mode 1 the icon ball appears with image 22, and destroying the activity clears its
		// static reference.
		Intent icon = new Intent(context, kunKBActivity.class).putExtra(FloatBall.EXTRA_MODE, 1);
		Robolectric.buildActivity(kunKBActivity.class, icon).setup().destroy();
		assertTrue(((ShadowWindowManagerImpl) shadowOf(wm)).getViews().contains(FloatBall.iconInstance));
		assertSame(AssetImageLoader.loadDrawable(context, 22), FloatBall.iconInstance.icon.getDrawable());
		assertNull(kunKBActivity.getActivity());
	}

	@Test
	public void tapOpensTheMainActivityOnceAndATapWhileItIsOpenFinishesIt() throws Exception {
		FloatBall ball = FloatBall.getInstance(context, 1);
		// Two quick taps start the activity only once, carrying the ball's mode 1.
		tap(ball);
		tap(ball);
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(kunKBActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra(FloatBall.EXTRA_MODE, -1));
		assertNull(shadowOf(context).getNextStartedActivity());

		// Once the started activity exists, a later tap finishes it instead of starting another.
		kunKBActivity activity = Robolectric.buildActivity(kunKBActivity.class, started).setup().get();
		// the ball times taps with the wall clock
		Thread.sleep(300);
		tap(ball);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void dragMovesTheWindowAndADropNearAnEdgePlaysItsZoneAndPinsTheBall() throws Exception {
		record(0, 0, true);
		FloatBall ball = FloatBall.getInstance(context, 0);
		// The press is 10 px inside the window and the move keeps that offset: a finger at 150,200
		// puts the window at 140,190.
		int x = window(ball).x + 10;
		int y = window(ball).y + 10;
		touch(ball, MotionEvent.ACTION_DOWN, x, y);
		// no frames for zone 1, the pressed ball: one image from the archive
		assertSame(AssetImageLoader.loadDrawable(context, 23), ball.icon.getDrawable());
		touch(ball, MotionEvent.ACTION_MOVE, 150, 200);
		assertEquals(140, window(ball).x);
		assertEquals(190, window(ball).y);
		// Dropping near the right edge plays zone 5's five frames and pins rawX to screenWidth,
		// while the window sits at screenWidth - 10.
		touch(ball, MotionEvent.ACTION_UP, ball.screenWidth - 10, 200);
		assertEquals(5, frames(ball));
		assertEquals(ball.screenWidth - 10, window(ball).x);
		assertEquals(ball.screenWidth, ball.rawX, 0);
		// The animation starts once the looper runs, at 100 ms a frame.
		idle(0);
		AnimationDrawable played = (AnimationDrawable) ball.icon.getDrawable();
		assertTrue(played.isRunning());
		assertEquals(100, played.getDuration(0));

		// Dropping near the left edge plays zone 3, pins rawX to 0 and leaves the window 5 px past
		// the left edge.
		drag(ball, ball.screenWidth - 5, 195, 5, 195);
		assertEquals(3, frames(ball));
		assertEquals(-5, window(ball).x);
		assertEquals(0, ball.rawX, 0);
	}

	@Test
	public void dropOnTheTopTargetCleansTheOtherAppsAndHidesTheTarget() throws Exception {
		record(0, 0, true);
		// Of the two processes, this package and com.other, the drop must kill only com.other.
		ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(
				context.getPackageName(), 1, new String[] { context.getPackageName() });
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other", 2,
				new String[] { "com.other" });
		shadowOf(am).setProcesses(Arrays.asList(other, own));
		FloatBall ball = FloatBall.getInstance(context, 0);
		FloatingView top = FloatingView.getInstance(context, 1);
		// The top target stays hidden until a press shows it and sets isShowing.
		assertEquals(View.GONE, top.getVisibility());

		touch(ball, MotionEvent.ACTION_DOWN, 10, window(ball).y + 10);
		assertTrue(FloatingView.isShowing);
		assertEquals(View.VISIBLE, top.getVisibility());
		touch(ball, MotionEvent.ACTION_MOVE, 160, 20);
		touch(ball, MotionEvent.ACTION_UP, 160, 20);
		// Nothing is killed on the drop itself; only after 42 ms of looper time is com.other gone,
		// and by then zone 7's seven frames are on the ball.
		assertNull(shadowOf(am).getBackgroundPackage());
		idle(42);
		assertEquals("com.other", shadowOf(am).getBackgroundPackage());
		assertEquals(7, frames(ball));
		// 900 ms on, the target is hidden and zone 7 has played (7 frames and 200 ms): the ball
		// rests at the right edge, half way down
		idle(900);
		assertFalse(FloatingView.isShowing);
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(ball.screenWidth, window(ball).x);
		assertEquals(ball.screenHeight / 2 - 20, window(ball).y);
		assertEquals(5, frames(ball));
	}

	@Test
	public void dropAtTheRightEndOfTheTopTargetCleans() {
		// No record is stored here; a drop at screenWidth - 10 in the top band still lands on the
		// target, and rawX is pinned to the right edge.
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("other", 2,
				new String[] { "com.other" })));
		FloatBall ball = FloatBall.getInstance(context, 0);
		touch(ball, MotionEvent.ACTION_DOWN, 10, window(ball).y + 10);
		touch(ball, MotionEvent.ACTION_MOVE, ball.screenWidth - 10, 20);
		touch(ball, MotionEvent.ACTION_UP, ball.screenWidth - 10, 20);
		assertEquals(ball.screenWidth, ball.rawX, 0);
		idle(42);
		assertEquals("com.other", shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void dropOnTheBottomTargetOverTheHomeScreenHidesAndParksTheBall() {
		// The front task's activity belongs to the package that resolves the home intent, which
		// puts the home screen in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.home", "com.home.Home");
		shadowOf(am).setTasks(Arrays.asList(task));
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.home";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		FloatBall ball = FloatBall.getInstance(context, 1);
		FloatingView bottom = FloatingView.getInstance(context, 2);

		// With the home screen in front, a press shows the bottom target and leaves the top one
		// hidden.
		touch(ball, MotionEvent.ACTION_DOWN, window(ball).x + 5, window(ball).y + 5);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertEquals(View.GONE, FloatingView.getInstance(context, 1).getVisibility());
		touch(ball, MotionEvent.ACTION_MOVE, 160, ball.screenHeight - 10);
		touch(ball, MotionEvent.ACTION_UP, 160, ball.screenHeight - 10);
		// the ball and the target fade for 900 ms before the ball goes
		assertEquals(View.VISIBLE, ball.getVisibility());
		idle(900);
		assertEquals(View.GONE, ball.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		// Afterwards the ball is parked at the right edge half way down and the launcherDisabled
		// preference is set.
		assertEquals(ball.screenWidth, window(ball).x);
		assertEquals(ball.screenHeight / 2, window(ball).y);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("launcherDisabled", false));
	}

	@Test
	public void withARankTheIdleTimerSnapsTheBallToItsNearestEdge() throws Exception {
		// With autoTimeout 1, zone 6's six frames play once 5 minutes (300000 ms) of looper time
		// have passed since the drop, and 600 ms later the ball is back on zone 5's five.
		record(0, 1, true);
		FloatBall ball = FloatBall.getInstance(context, 0);
		drag(ball, 10, window(ball).y + 10, ball.screenWidth - 10, 100);
		assertEquals(5, frames(ball));
		idle(5 * 60 * 1000 - 1000);
		assertEquals(5, frames(ball));
		idle(1000);
		assertEquals(6, frames(ball));
		idle(600);
		assertEquals(5, frames(ball));
	}

	@Test
	public void withoutARankTheBallStaysPut() throws Exception {
		// With autoTimeout 0 the ball stays on zone 5 even after 6 minutes.
		record(0, 0, true);
		FloatBall ball = FloatBall.getInstance(context, 0);
		drag(ball, 10, window(ball).y + 10, ball.screenWidth - 10, 100);
		idle(6 * 60 * 1000);
		assertEquals(5, frames(ball));
	}

	@Test
	public void style1MapsTheBallImages() throws Exception {
		// Style 1 without frames: the ball starts on image 34, and mapImage turns 19 into 32 and
		// 20 into 33 while passing 21 through.
		record(1, 0, false);
		FloatBall ball = FloatBall.getInstance(context, 0);
		assertSame(AssetImageLoader.loadDrawable(context, 34), ball.icon.getDrawable());
		assertEquals(32, ball.mapImage(19));
		assertEquals(33, ball.mapImage(20));
		assertEquals(21, ball.mapImage(21));
	}
}

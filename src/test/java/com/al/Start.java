/*
 * Launches kunKBActivity as the launcher would, while a StandInServer answers on the port named in
 * the manifest's "server" meta-data, then reports and paints what is on screen. The main looper is
 * run in short steps so the activity's posted work can settle; then the activity's decor and every
 * other visible window held by the window manager are printed as indented view trees and drawn
 * into one bitmap at their computed frames. The server is opened before the launch and closed in
 * the finally block, whatever fails in between.
 */
package com.al;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.al.data.kunKBActivity;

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
import java.net.URL;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * The program's start (not a test; the normal run leaves it out): with the stand-in server on the
 * manifest's address, kunKBActivity is launched as Android's launcher would; it prints what the
 * screen shows and leaves target/screen.png. Run: mvn -B test -Dtest=Start
 * -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The "server" entry must be a URL; only its port is used, and the files under
		// stubs/server are served on it.
		Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData;
		StandInServer server = new StandInServer(new File("stubs/server"), new URL(meta.getString("server")).getPort());
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			// The component comes from resolving the launcher intent against this package, so the
			// intent matches the one a launcher would send.
			launcher.setComponent(context.getPackageManager().resolveActivity(launcher, 0).getComponentInfo()
					.getComponentName());
			Activity activity = Robolectric.buildActivity(kunKBActivity.class, launcher).setup().get();
			// Each round advances main-looper time by 100 ms and also sleeps 100 ms of wall time,
			// two seconds of each over 20 rounds, so work timed by either clock can finish before
			// the screen is read.
			for (int i = 0; i < 20; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
			}

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screen);
			View decor = activity.getWindow().getDecorView();
			System.out.println("screen " + width + "x" + height + ", " + activity.getClass().getSimpleName());
			print(decor, "  ");
			// The decor is drawn first so the floating windows painted after it land on top.
			draw(canvas, decor, new Rect(0, 0, width, height));
			for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
				if (view == decor) {
					continue;
				}
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
				view.measure(spec(lp.width, width), spec(lp.height, height));
				Rect frame = new Rect();
				// Gravity.apply places the measured size by the window's gravity and its x and y
				// offsets, and applyDisplay then moves the frame back inside the screen; a
				// TOP|LEFT window of 80 by 80 at x 140, y 190 gets the frame 140,190 to 220,270.
				Gravity.apply(lp.gravity, view.getMeasuredWidth(), view.getMeasuredHeight(),
						new Rect(0, 0, width, height), lp.x, lp.y, frame);
				Gravity.applyDisplay(lp.gravity, new Rect(0, 0, width, height), frame);
				System.out.println("window " + view.getClass().getSimpleName() + " at " + frame.toShortString()
						+ (view.getVisibility() == View.VISIBLE ? "" : ", hidden"));
				// Hidden windows are listed with their frame but neither printed nor drawn.
				if (view.getVisibility() == View.VISIBLE) {
					print(view, "  ");
					draw(canvas, view, frame);
				}
			}
			new File("target").mkdirs();
			FileOutputStream out = new FileOutputStream("target/screen.png");
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen drawn to target/screen.png");
		} finally {
			server.close();
		}
	}

	/**
	 * A size of zero or more is exact; MATCH_PARENT fills max exactly and WRAP_CONTENT may use up
	 * to max, so a wrap width on a 480 wide screen becomes AT_MOST 480.
	 */
	private static int spec(int size, int max) {
		if (size >= 0) {
			return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		}
		return View.MeasureSpec.makeMeasureSpec(max,
				size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
	}

	/**
	 * The frames passed here have non-negative sizes, so both specs come out exact and max goes
	 * unused; the view is laid out at the origin and the canvas is shifted to the frame, then
	 * restored for the next window.
	 */
	private static void draw(Canvas canvas, View view, Rect frame) {
		view.measure(spec(frame.width(), 0), spec(frame.height(), 0));
		view.layout(0, 0, frame.width(), frame.height());
		canvas.save();
		canvas.translate(frame.left, frame.top);
		view.draw(canvas);
		canvas.restore();
	}

	/** The shown views, one a line: texts and hints as they read. */
	private static void print(View view, String indent) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

package com.al.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

import com.al.kun.util.RecordStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared helpers of the views, the downloads and the ball.
 */
public class Utils {

	/**
	 * Keys in the default shared preferences.
	 */
	private static final String LAUNCHER_DISABLED = "launcherDisabled";

	private static final String STORED_VALUE = "storedValue";

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel. 5 dp at density 1.33 gives 6.65 + 0.5, which is
		// 7 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A box with 5dp round corners, shaded from the first colour to the second.
	 */
	public static GradientDrawable createRoundedDrawable(Context context, int startColor, int endColor) {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { startColor, endColor });
		drawable.setCornerRadius(dpToPx(context, 5));
		return drawable;
	}

	public static StateListDrawable createStateDrawable(Context context, int pressedColor, int normalColor) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		// The empty state set matches every state, so it must come after the pressed state: the
		// first match wins.
		drawable.addState(new int[] {}, new ColorDrawable(normalColor));
		return drawable;
	}

	/**
	 * A copy of the drawable with its colours pulled towards gray; saturation 0 is all gray. The
	 * drawable given stays as it is, since the loaders share it.
	 */
	public static Drawable applyGrayFilter(Drawable drawable, float saturation) {
		if (drawable == null) {
			return null;
		}
		// mutate() keeps the filter off the other drawables built from the same constant state.
		Drawable copy = drawable.getConstantState().newDrawable().mutate();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(saturation);
		copy.setColorFilter(new ColorMatrixColorFilter(matrix));
		return copy;
	}

	/**
	 * A rounded button background that is darker while pressed.
	 */
	private static StateListDrawable createButton(Context context, int pressedColor, int normalColor) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed },
				createRoundedDrawable(context, pressedColor, pressedColor));
		// Added after the pressed state for the same first-match reason.
		drawable.addState(new int[] {}, createRoundedDrawable(context, normalColor, normalColor));
		return drawable;
	}

	public static Drawable createGreenButton(Context context) {
		return createButton(context, 0xff2e7d32, 0xff43a047);
	}

	public static Drawable createBlueButton(Context context) {
		return createButton(context, 0xff1565c0, 0xff1e88e5);
	}

	public static Drawable createOrangeButton(Context context) {
		return createButton(context, 0xffe65100, 0xfffb8c00);
	}

	public static Drawable createRedButton(Context context) {
		return createButton(context, 0xffb71c1c, 0xffe53935);
	}

	public static Drawable createDefaultButtonDrawable(Context context) {
		return createGreenButton(context);
	}

	/**
	 * Free space on external storage, in KB.
	 */
	public static long getAvailableStorageKb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The multiply is done in long before dividing. For example, 1,000,000 blocks of 4096
		// bytes gives 4,000,000 KB.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
	}

	/**
	 * Where a record's file goes: kind/id/name under the app's external files folder, which
	 * is made when missing.
	 */
	public static File getExternalDirFile(Context context, String name, int id, int kind) {
		// For example, kind 1, id 42 and name "a.apk" give <external files>/1/42/a.apk.
		File dir = new File(context.getExternalFilesDir(null), kind + File.separator + id);
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * The last path segment of the record's download address.
	 */
	public static String getFileNameFromUrl(AppRecord record) {
		String url = record.appName;
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * Splits a comma separated value into its trimmed parts; null for no value.
	 */
	public static ArrayList splitRecords(String value) {
		// A blank value gives null, not an empty list. split drops only trailing empty parts, so
		// "a,,b," gives [a, "", b].
		if (value == null || value.trim().equals("")) {
			return null;
		}
		ArrayList parts = new ArrayList();
		String[] items = value.split(",");
		for (int i = 0; i < items.length; i++) {
			parts.add(items[i].trim());
		}
		return parts;
	}

	/**
	 * True when the top running task belongs to a home app.
	 */
	public static boolean isLauncherOnTop(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is asked for. On newer Android versions this list holds only the
		// caller's own tasks.
		List tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo top = (ActivityManager.RunningTaskInfo) tasks.get(0);
		if (top.topActivity == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Every installed home app counts, not only the default one.
		List homes = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (Iterator it = homes.iterator(); it.hasNext();) {
			ResolveInfo info = (ResolveInfo) it.next();
			if (top.topActivity.getPackageName().equals(info.activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setLauncherDisabled(Context context, boolean disabled) {
		// commit() writes synchronously on the calling thread.
		getPreferences(context).edit().putBoolean(LAUNCHER_DISABLED, disabled).commit();
	}

	/**
	 * The value kept in the preferences beside the launcher flag; null when none is kept.
	 */
	public static String loadStoredValue(Context context) {
		return getPreferences(context).getString(STORED_VALUE, null);
	}

	/**
	 * This app's own record, the one titled with its package name, or a record with defaults when
	 * none is stored, so the ball always has one.
	 */
	public static AppRecord loadCurrentApp(Context context) {
		AppRecord record = RecordStore.findByKey(context, context.getPackageName());
		// The defaults are id 0, null texts, zero numbers and free false.
		return record != null ? record : new AppRecord();
	}

	/**
	 * "ball.apk" gives "ball"; a name without a dot is kept whole, and no name gives "".
	 */
	public static String getBaseNameBeforeDot(String name) {
		if (name == null) {
			return "";
		}
		// The first dot counts, so "ball.v2.apk" gives "ball".
		int dot = name.indexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * Reports a step of the install flow for the stored value, as the download reports are sent.
	 */
	public static void trackInstallStep(String value, int step, int count, boolean force, int kind) {
		// Only value, step and kind are sent. For example, value "x" and step 3 send "x,3;".
		// FloatBall.context must be set before this is called.
		new Reporter(FloatBall.context).send(value + "," + step + ";", kind);
	}
}

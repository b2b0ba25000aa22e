package com.al.data;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

/**
 * Frees memory as soon as it is made: the background processes of every other running app are
 * killed.
 */
public class MemoryCleaner {

	/**
	 * All the work happens in the constructor. It needs the KILL_BACKGROUND_PROCESSES permission.
	 */
	public MemoryCleaner(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List processes = am.getRunningAppProcesses();
		for (Iterator it = processes.iterator(); it.hasNext();) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) it.next();
			for (int i = 0; i < info.pkgList.length; i++) {
				// This app's own package is skipped. A process listing several packages is killed
				// package by package.
				if (!info.pkgList[i].equals(context.getPackageName())) {
					am.killBackgroundProcesses(info.pkgList[i]);
				}
			}
		}
	}
}

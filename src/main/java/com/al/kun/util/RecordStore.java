/*
 * Keeps records as delimited strings in a private SharedPreferences file, one entry per record,
 * keyed by its id. Saves, deletes and findByKey hold a static lock. loadRecords parses every entry
 * and clears the whole file when any entry fails to parse. Both finders scan the list that
 * loadRecords returns.
 */
package com.al.kun.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.al.data.AppRecord;
import com.al.data.StringDecoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordStore {

	private static Object lock = new Object();

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(StringDecoder.recordPreferencesName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the result of commit, which writes synchronously. Saving a record with the same id
	 * replaces the earlier entry.
	 */
	public static boolean saveRecord(Context context, AppRecord  record) {
		synchronized (lock) {
			SharedPreferences prefs = RecordStore.getPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			String serial = record.toDelimitedString();
			editor.putString(record.id + "", serial);
			if ( !editor.commit() ) {
				return false;
			}
			return true;
		}
	}

	public static void deleteRecord(Context context, AppRecord record) {
		synchronized (lock) {
			final SharedPreferences prefs = RecordStore.getPreferences(context);
			final Editor editor = prefs.edit();
			String serial = record.toDelimitedString();
			editor.putString(record.id + "", serial);
			editor.remove(record.id + "");
			editor.commit();
		}
	}

	/**
	 * Runs without the lock. Returns null rather than an empty list when the file has no entries
	 * or when any entry fails to parse. In the failing case the clear also drops entries that
	 * already parsed, so one bad line loses every record.
	 */
	public static List loadRecords(Context context) {
		final SharedPreferences prefs = RecordStore.getPreferences(context);
		Map records = prefs.getAll();
		if ( records != null && records.size() > 0 ) {
			Iterator keys = records.keySet().iterator();
			List recordList = new ArrayList();
			while ( keys.hasNext() ) {
				String key = (String) keys.next();
				String line = prefs.getString(key, null);
				AppRecord record = new AppRecord();
				if ( record.parseDelimited(line) ) {
					try {
						recordList.add(record);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					prefs.edit().clear().commit();
					return null;
				}
			}
			return recordList;
		}
		return null;
	}

	/**
	 * Despite its name, this matches key against each record's title and returns the first match
	 * in the iteration order of the map from getAll. A blank key returns null without reading the
	 * store.
	 */
	public static AppRecord findByKey(Context context, String key) {
		synchronized (lock) {
			if ( key == null || key.trim().equals("")  ) {
				return null;
			}
			final List list = loadRecords(context);
			if (list != null && list.size() > 0) {
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					AppRecord record = (AppRecord) iter.next();
					if ( key.equals(record.title) ) {
						return record;
					}
				}
			} 
			return null;
		}
	}

	/**
	 * Same scan as findByKey, but it compares appName and takes no lock. Either finder can clear
	 * the store through loadRecords.
	 */
	public static AppRecord findByName(Context context, String appName) {
		if ( appName == null || appName.trim().equals("")  ) {
			return null;
		}
		List list = RecordStore.loadRecords(context);
		if (list != null && list.size() > 0) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				AppRecord record = (AppRecord) iter.next();
				if ( appName.equals(record.appName) ) {
					return record;
				}
			}
		} 
		return null;
	}
}

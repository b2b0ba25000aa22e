/*
 * Reads and writes task rows through DbHelper, translating between TaskInfo fields and table
 * columns. Each method opens the database, does one operation and closes it, and all are
 * synchronized on the DAO so calls run one at a time. Rows are found by the url and file pair, not
 * by row id.
 */
package com.al.kun.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.al.data.Constants;

import java.util.ArrayList;
import java.util.List;

public class TaskDao {

	static final String DB_NAME = Constants.DOWNLOAD_STORE;

	/**
	 * Database and table share one name.
	 */
	static final String TABLE_NAME = Constants.DOWNLOAD_STORE;

	private DbHelper dbHelper;

	public TaskDao(Context ctx) {
		dbHelper = new DbHelper(ctx);

	}

	public synchronized List queryAll() {
		List list = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor crs = db.query(TABLE_NAME, null, null, null, null, null, null);
		while (crs.moveToNext()) {
			TaskInfo info = new TaskInfo();
			info.url = crs.getString(crs.getColumnIndex("url"));
			info.filePath = crs.getString(crs.getColumnIndex("file"));
			info.size = crs.getInt(crs.getColumnIndex("size"));
			info.totalSize = crs.getInt(crs.getColumnIndex("total_size"));
			info.state = crs.getInt(crs.getColumnIndex("state"));
			info.fileName = crs.getString(crs.getColumnIndex("file_name"));
			// The network_info column carries what DownloadTask calls its task name.
			info.networkInfo = crs.getString(crs.getColumnIndex("network_info"));
			info.downloadMode = crs.getInt(crs.getColumnIndex("download_mode"));
			info.eTag = crs.getString(crs.getColumnIndex("eTag"));
			info.creationTime =crs.getLong(crs.getColumnIndex("creattime"));
			list.add(info);
		}
		crs.close();
		db.close();
		return list;
	}

	public synchronized void insert(TaskInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("url", info.url);
		values.put("file", info.filePath);
		values.put("size", info.size);
		values.put("total_size", info.totalSize);
		values.put("state", info.state);
		values.put("file_name", info.fileName);
		values.put("network_info", info.networkInfo);
		values.put("download_mode", info.downloadMode);
		values.put("eTag", info.eTag);
		values.put("creattime", info.creationTime);
		// Inserts without checking for an existing url and file pair; DownloadTask.start looks the
		// task up before adding it.
		db.insert(TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * Synchronized like the others, so no call closes the shared handle under another.
	 */
	public synchronized void delete(TaskInfo info) { // 判断依据，url和filepath相等
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, "url = ? and file = ? ", new String[] { info.url,
				info.filePath });
		db.close();
	}

	public synchronized void update(TaskInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("url", info.url);
		values.put("file", info.filePath);
		values.put("size", info.size);
		values.put("total_size", info.totalSize);
		values.put("state", info.state);
		values.put("file_name", info.fileName);
		values.put("network_info", info.networkInfo);
		values.put("download_mode", info.downloadMode);
		values.put("eTag", info.eTag);
		values.put("creattime", info.creationTime);
		// Rewrites every column of each row matching the pair; with no match nothing changes.
		db.update(TABLE_NAME, values, "url = ? and file = ?", new String[] {
				info.url, info.filePath });
		db.close();
	}
}

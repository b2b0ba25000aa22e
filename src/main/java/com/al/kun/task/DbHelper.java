/*
 * Defines and versions the SQLite table of download task rows, one column per TaskInfo field plus
 * an integer row id.
 */
package com.al.kun.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class DbHelper extends SQLiteOpenHelper {

	private static final int VERSION = 5;

	DbHelper(Context ctx) {

		super(ctx, TaskDao.DB_NAME, null, VERSION);

	}

	public void onCreate(SQLiteDatabase db) {

		// The column default is this moment, fixed into the schema text, but TaskDao always sets
		// creattime itself.
		long newtime=System.currentTimeMillis();

		db.execSQL("CREATE TABLE " + TaskDao.TABLE_NAME + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY," + "url"
				+ " TEXT," + "file" + " TEXT," + "size" + " INTEGER,"
				+ "total_size" + " INTEGER," + "state" + " INTEGER,"
				+ "file_name" + " TEXT," + "network_info" + " TEXT,"
				+ "download_mode" + " INTEGER, " + "eTag" + " TEXT, "
				+ "creattime"+" LONG DEFAULT "+newtime+");");

	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Any version change drops every stored task before the table is rebuilt.
		db.execSQL("DROP TABLE IF EXISTS " + TaskDao.TABLE_NAME);

		onCreate(db);
	}
}

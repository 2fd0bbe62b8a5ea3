/*
 * Keeps one shared SQLite database named fileinfo.db with settings, category and RecentFiles
 * tables. getInstance builds the holder lazily under a class lock with a double check. The private
 * constructor then opens a readable and a writable handle through the inner helper, and callers
 * take these from the two getters.
 */
package com.ixvoro.fileexplorer.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileInfoDatabase {
	/**
	 * volatile so that the double-checked lock in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile FileInfoDatabase instance = null;
	private SQLiteDatabase readDb = null;
	private SQLiteDatabase writeDb = null;
	
	public static FileInfoDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized(FileInfoDatabase.class) {
				if (instance == null) {
					instance = new FileInfoDatabase(context);
				}
			}
		}
		
		return instance;
	}
	
	public SQLiteDatabase getReadableDb() {
		return readDb;
	}
	
	public SQLiteDatabase getWritableDb() {
		return writeDb;
	}
	
	/**
	 * Opening the handles here runs onCreate, onUpgrade or onDowngrade, so any schema work happens
	 * inside the first getInstance call.
	 */
	private FileInfoDatabase(Context context) {
	    FileInfoOpenHelper helper = new FileInfoOpenHelper(context);
	    this.readDb = helper.getReadableDatabase();
	    this.writeDb = helper.getWritableDatabase();
	}
	
	/**
	 * SQLite Helper
	 */
	private class FileInfoOpenHelper extends SQLiteOpenHelper{

		FileInfoOpenHelper(Context c) {
			// Schema version 1: a stored version above it goes through onDowngrade, which drops
			// all three tables with their rows and recreates them.
			super(c, "fileinfo.db", null, 1);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE settings("
						+ "key TEXT PRIMARY KEY,"
						+ "value TEXT);");
			db.execSQL("CREATE TABLE category(" +
                "id INTEGER PRIMARY KEY," +
                "display_name TEXT);");

            db.execSQL("CREATE TABLE RecentFiles(" +
                "id INTEGER PRIMARY KEY," +
                "Path TEXT);");

		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS settings");
			db.execSQL("DROP TABLE IF EXISTS category");
			db.execSQL("DROP TABLE IF EXISTS RecentFiles");
			onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// For a stored version of 3, settings rows are kept by renaming the table, recreating
			// the schema and copying them back; if any step throws, settings is dropped and
			// onCreate runs again.
			if (oldVersion == 3) {
				try {
					db.execSQL("ALTER TABLE settings rename to tmp_settings");
					onCreate(db);
					db.execSQL("INSERT INTO settings select * from tmp_settings");
					db.execSQL("DROP TABLE IF EXISTS tmp_settings");
				} catch (Exception e) {
					db.execSQL("DROP TABLE IF EXISTS settings");
					onCreate(db);
					e.printStackTrace();
				}
			}
		}
	}
	
}

/*
 * Keeps favorite locations as title/location rows in the favorite table of the "file_explorer"
 * database, schema version 1. Each new helper replaces the object returned by getInstance.
 * addFavorite and removeFavoriteByLocation notify the listener after writing, while removeFavorite
 * does so only for user actions. An upgrade drops the table and recreates it empty.
 */
package com.ixvoro.fileexplorer.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteDbHelper extends SQLiteOpenHelper
{
	public interface ChangeListener
	{
		void onChanged();
	}
	
	private static FavoriteDbHelper instance;
	private ChangeListener listener;
	
	private boolean created;
	
	public FavoriteDbHelper (Context context, ChangeListener listener)
	{
		super(context, "file_explorer", null, 1);
		instance = this;
		this.listener = listener;
	}
	
	public static FavoriteDbHelper getInstance()
	{
		return instance;
	}

	private ContentValues createValues (String title, String location)
	{
    	ContentValues cv = new ContentValues();
    	cv.put("title", title);
    	cv.put("location", location);
    	return cv;
	}
	
	/**
	 * Returns -1 without writing or notifying when the location is already stored; otherwise
	 * returns the insert's row id and then notifies the listener.
	 */
	public long addFavorite (String title, String location)
	{
		if(isFavorite(location))
		{
			return -1;
		}
		
		long id = getWritableDatabase().insert("favorite", null, createValues(title, location));
		listener.onChanged();
		return id;
	}
	
	public void removeFavorite (long id, boolean userAction)
	{
		String[] arrayparam = new String[] {Long.toString(id)};
		getWritableDatabase().delete("favorite", "_id=?", arrayparam);
		if(userAction)
			listener.onChanged();
	}
	
	/**
	 * True when at least one row has exactly this location; a null location gives false without
	 * querying.
	 */
	public boolean isFavorite (String location)
	{
		if (location == null)
			return false;
		
		boolean ret = false;

		String[] arrayparam = new String[] {location};
		
		Cursor cursor = getReadableDatabase().query("favorite", null, "location=?", arrayparam, null, null, null);

		if (cursor != null)
		{
			ret = cursor.getCount() > 0;

			cursor.close();
			cursor = null;
		}

		return ret;
	}
	
	public void removeFavoriteByLocation (String location)
	{
		String[] arrayparam = new String[] {location};
		getWritableDatabase().delete("favorite", "location=?", arrayparam);
		listener.onChanged();
	}
	
	/**
	 * True only if onCreate ran on this object, directly or through onUpgrade, meaning the table
	 * was just built empty.
	 */
	public boolean isCreated ()
	{
		return created;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getFavorites ()
	{
		return getReadableDatabase().query("favorite", null, null, null, null, null, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("Create table favorite("
				+ "_id integer primary key autoincrement," 
				+"title text, "
				+"location text );");

	    created = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL(" DROP TABLE IF EXISTS favorite");
		onCreate(db);
	}

}

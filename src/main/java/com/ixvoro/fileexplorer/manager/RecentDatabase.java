/*
 * Creates a Recent table with an autoincrement id, title and location. An upgrade drops that table
 * and recreates it, so stored rows are lost.
 */
package com.ixvoro.fileexplorer.manager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentDatabase extends SQLiteOpenHelper {
    private boolean tableCreated;

    public interface RecentChangeListener {
        void onRecentChanged();
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("Create table Recent(_id integer primary key autoincrement,title text, location text );");
        this.tableCreated = true;
    }

    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        db.execSQL(" DROP TABLE IF EXISTS Recent");
        onCreate(db);
    }

    protected RecentDatabase() {
        super(null, null, 0, null);
    }
}

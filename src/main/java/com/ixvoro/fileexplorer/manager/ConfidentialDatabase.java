/*
 * SQLite helper for the "confidential" database, version 1, whose Confidential table pairs a title
 * with a location path. isConfidential reports whether any row's location equals the given path.
 */
package com.ixvoro.fileexplorer.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfidentialDatabase extends SQLiteOpenHelper {
    private static ConfidentialDatabase instance;
    private boolean created;

    /**
     * Each construction replaces the shared instance, and getInstance returns null until one has
     * been built.
     */
    protected ConfidentialDatabase(Context context) {
        super(context, "confidential", null, 1);
        instance = this;
    }

    public static ConfidentialDatabase getInstance() {
        return instance;
    }

    public boolean isConfidential(String path) {
        boolean isConfidential = false;
        Cursor cursor = getReadableDatabase().query(
                "Confidential", null,
                "location=?",
                        new String[]{path}, null, null, null);
        if (cursor != null) {
            isConfidential = (cursor.getCount() > 0);
            cursor.close();
        }
        return isConfidential;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("Create table Confidential(_id integer primary key autoincrement,title text, location text );");
        created = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = " DROP TABLE IF EXISTS Confidential";
        db.execSQL(sql);
        onCreate(db);
    }

    public interface OnChangeListener {
        public void onConfidentialChanged();
    }
}

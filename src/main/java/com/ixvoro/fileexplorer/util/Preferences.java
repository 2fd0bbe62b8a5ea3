/*
 * Keeps one process-wide wrapper around the default shared preferences. init must run before
 * getInstance, which otherwise returns null, and each init call replaces the wrapper.
 */
package com.ixvoro.fileexplorer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's SharedPreferences. The start calls init once, before any getInstance.
 */
public class Preferences {
    private static Preferences instance;
    private SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        // Uses the application context so the stored preferences are not tied to the component
        // that called init.
        instance = new Preferences(context.getApplicationContext());
    }

    public static Preferences getInstance() {
        return instance;
    }

    public boolean isShowHiddenFiles() {
        // Hidden files stay off until this preference is set.
        return preferences.getBoolean("show_hidden_files", false);
    }
}

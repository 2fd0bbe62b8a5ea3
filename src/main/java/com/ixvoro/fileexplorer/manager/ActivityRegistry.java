/*
 * Process-wide map from a tag to an activity, created lazily on the first getInstance call.
 */
package com.ixvoro.fileexplorer.manager;

import android.app.Activity;

import java.util.HashMap;

public class ActivityRegistry {
    private static ActivityRegistry instance;

    private HashMap<String, Activity> activities = new HashMap<String, Activity>();

    private ActivityRegistry() {
    }

    public static ActivityRegistry getInstance() {
        if (instance == null) {
            instance = new ActivityRegistry();
        }
        return instance;
    }

    /**
     * A second registration under the same tag replaces the earlier activity, and nothing here
     * removes entries.
     */
    public void registerActivity(String tag, Activity activity) {
        activities.put(tag, activity);
    }
}

/*
 * Stand-in for the analytics service's client library, which no registry serves. It sends nothing
 * anywhere: each call is written with its values to the log under the tag "Analytics".
 */
package com.talmetec.agent;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";

    public static class AnalyticsConfig {
        String appKey;
        String channelId;

        public AnalyticsConfig(Context context, String appKey, String channelId) {
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    public static void start(AnalyticsConfig config) {
        Log.i(TAG, "start appKey=" + config.appKey + " channel=" + config.channelId);
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}

package com.ixvoro.fileexplorer.cloud.config;

/**
 * The Dropbox app's key pair; placeholders until the app is registered.
 */
public class AppKeys {
    public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
}

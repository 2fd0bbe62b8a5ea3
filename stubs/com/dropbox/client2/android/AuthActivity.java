/*
 * Stand-in for the Dropbox SDK's sign-in screen: no account service is reached. Opening it marks
 * the pending sign-in as authorised and finishes at once.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    static boolean authorized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authorized = true;
        finish();
    }
}

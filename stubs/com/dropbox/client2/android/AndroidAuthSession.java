/*
 * Stand-in for part of the Dropbox SDK, which no registry serves and whose server can't be
 * reached here. The "remote" store is a local folder (see DropboxAPI).
 */
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

/**
 * Holds the app's key pair and the token that links it. Sign-in goes through AuthActivity.
 */
public class AndroidAuthSession {
    private final AppKeyPair appKeyPair;
    private String oauth2Token;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public void setOAuth2AccessToken(String token) {
        oauth2Token = token;
    }

    public String getOAuth2AccessToken() {
        return oauth2Token;
    }

    public void setAccessTokenPair(AccessTokenPair pair) {
        accessTokenPair = pair;
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public boolean isLinked() {
        return oauth2Token != null || accessTokenPair != null;
    }

    public void unlink() {
        oauth2Token = null;
        accessTokenPair = null;
    }

    public void startOAuth2Authentication(Context context) {
        AuthActivity.authorized = false;
        Intent intent = new Intent(context, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        return AuthActivity.authorized;
    }

    public void finishAuthentication() {
        if (!AuthActivity.authorized) {
            throw new IllegalStateException("Not authorised");
        }
        AuthActivity.authorized = false;
        oauth2Token = appKeyPair.key + "-" + UUID.randomUUID();
    }
}

/*
 * Stand-in for part of the Dropbox SDK, which no registry serves and whose server can't be
 * reached here. The "remote" store is a local folder (see DropboxAPI).
 */
package com.dropbox.client2.session;

public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}

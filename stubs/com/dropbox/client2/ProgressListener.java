/*
 * Stand-in for part of the Dropbox SDK, which no registry serves and whose server can't be
 * reached here. The "remote" store is a local folder (see DropboxAPI).
 */
package com.dropbox.client2;

public abstract class ProgressListener {
    public long progressInterval() {
        return 500;
    }

    public abstract void onProgress(long bytes, long total);
}

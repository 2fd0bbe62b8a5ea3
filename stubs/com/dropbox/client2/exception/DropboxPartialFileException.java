/*
 * Stand-in for part of the Dropbox SDK, which no registry serves and whose server can't be
 * reached here. The "remote" store is a local folder (see DropboxAPI).
 */
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {
    public DropboxPartialFileException(String message) {
        super(message);
    }
}

/*
 * Stand-in for part of the Dropbox SDK, which no registry serves and whose server can't be
 * reached here. The "remote" store is a local folder (see DropboxAPI).
 */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
    public static final int _304_NOT_MODIFIED = 304;
    public static final int _401_UNAUTHORIZED = 401;
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;
    public static final int _406_NOT_ACCEPTABLE = 406;
    public static final int _415_UNSUPPORTED_MEDIA = 415;
    public static final int _507_INSUFFICIENT_STORAGE = 507;

    public static class Error {
        public String error;
        public String userError;
    }

    public int error;
    public Error body = new Error();

    public DropboxServerException(int error, String message) {
        super(message);
        this.error = error;
        body.error = message;
    }
}

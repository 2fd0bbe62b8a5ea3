/*
 * Maps a file extension, given without its dot, to its MIME type through one static lookup table.
 * The table is filled once when the class loads, and getMimeType returns the type string or null.
 */
package com.ixvoro.fileexplorer.util;

import java.util.HashMap;

/**
 * MIME types of common file extensions.
 */
public class MimeTypes {
    /**
     * Keys are the extensions exactly as written in the table, so lookups are case-sensitive:
     * "jpg" finds image/jpeg but "JPG" finds nothing.
     */
    private static final HashMap<String, String> TYPES = new HashMap<String, String>();

    static {
        // Flat list of pairs: each even index holds an extension and the index after it holds that
        // extension's type. The length must stay even or the loop below reads past the end.
        String[] table = {
                "txt", "text/plain", "log", "text/plain", "xml", "text/xml", "htm", "text/html",
                "html", "text/html", "csv", "text/csv", "pdf", "application/pdf",
                "doc", "application/msword", "xls", "application/vnd.ms-excel",
                "ppt", "application/vnd.ms-powerpoint",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "zip", "application/zip", "rar", "application/x-rar-compressed",
                "7z", "application/x-7z-compressed", "apk", "application/vnd.android.package-archive",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp", "mp3", "audio/mpeg", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "m4a", "audio/mp4", "amr", "audio/amr", "mp4", "video/mp4",
                "3gp", "video/3gpp", "avi", "video/x-msvideo", "mkv", "video/x-matroska",
                "wmv", "video/x-ms-wmv"};
        // Steps two entries at a time. A repeated extension would keep the later type, since put
        // replaces the earlier value.
        for (int i = 0; i < table.length; i += 2) {
            TYPES.put(table[i], table[i + 1]);
        }
    }

    /**
     * Returns null for an extension not in the table, and for null, since no null key is ever
     * stored.
     */
    public static String getMimeType(String extension) {
        return TYPES.get(extension);
    }
}

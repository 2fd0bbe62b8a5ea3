package com.ixvoro.fileexplorer.data;

/**
 * One entry of the secret folder: path is the file on disk, realPath and displayPath its location
 * below the secret root in on-disk and in original names.
 */
public class ConfidentialItem {
    public long rowId;
    public String displayName;
    public String path;
    public String realPath;
    public String displayPath;

    public FileInfo info;

    public ConfidentialItem(long rowId, String displayName, String path, String realPath, String displayPath) {
        this.rowId = rowId;
        this.displayName = displayName;
        this.path = path;
        this.realPath = realPath;
        this.displayPath = displayPath;
    }
}

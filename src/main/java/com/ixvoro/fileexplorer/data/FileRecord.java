/*
 * Name and path for one stored file, with an optional database row id.
 */
package com.ixvoro.fileexplorer.data;

public class FileRecord{
    public long rowId;
    public String name;
    public String path;

    public FileInfo info;

    public FileRecord(long rowId, String name, String path) {
        super();
        this.rowId = rowId;
        this.name = name;
        this.path = path;
    }

    /**
     * rowId stays 0 here, and info stays null in both constructors until the caller assigns it.
     */
    public FileRecord(String name, String path) {
        super();
        this.name = name;
        this.path = path;
    }
}

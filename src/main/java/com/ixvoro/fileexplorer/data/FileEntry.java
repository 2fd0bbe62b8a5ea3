/*
 * Pairs a path and size with a display name and the FileInfo that FileUtils builds from the path,
 * both worked out once in the constructor.
 */
package com.ixvoro.fileexplorer.data;

import com.ixvoro.fileexplorer.util.FileUtils;

public class FileEntry {
    public String path;
    public long size;
    public String name;

    public FileInfo info;

    /**
     * The name is derived from path by FileUtils.getNameFromPath.
     */
    public FileEntry(long size, String path) {
        super();
        this.size = size;
        this.path = path;
        this.name = FileUtils.getNameFromPath(path);
        this.info = FileUtils.getFileInfo(path);
    }

    /**
     * Keeps the caller's name instead of deriving it, while info is still built from path.
     */
    public FileEntry(long size, String name, String path) {
        super();
        this.size = size;
        this.name = name;
        this.path = path;
        this.info = FileUtils.getFileInfo(path);
    }
}

package com.ixvoro.fileexplorer.data;

import com.ixvoro.fileexplorer.manager.FileCategories;

/**
 * State of one file in a transfer. storageType reuses FileCategories.CategoryType, and progress
 * and size are stored as given, with no range checks.
 */
public class FileTransfer {
    private String path;
    private long size;
    private FileCategories.CategoryType storageType;
    private int progress;
    private boolean hidden;

    public FileCategories.CategoryType getStorageType() {
        return storageType;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStorageType(FileCategories.CategoryType storageType) {
        this.storageType = storageType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isHidden() {
        return hidden;
    }
}

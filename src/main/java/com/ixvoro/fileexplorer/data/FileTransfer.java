package com.ixvoro.fileexplorer.data;

import com.ixvoro.fileexplorer.manager.FileCategories;

/**
 * One home category: its kind, its label, its icon resource and the size or count shown for it.
 * icon and size are stored as given, with no range checks.
 */
public class FileTransfer {
    private String name;
    private long size;
    private FileCategories.CategoryType type;
    private int icon;
    private boolean hidden;

    public FileCategories.CategoryType getType() {
        return type;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(FileCategories.CategoryType type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isHidden() {
        return hidden;
    }
}

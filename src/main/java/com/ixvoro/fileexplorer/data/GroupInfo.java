package com.ixvoro.fileexplorer.data;

/**
 * One popup or menu entry: a stable id, a title string resource and an icon drawable resource.
 */
public class GroupInfo {
    private int id;
    private int title;
    private int icon;

    public GroupInfo(int id, int titleRes, int iconRes) {
        this.id = id;
        this.title = titleRes;
        this.icon = iconRes;
    }

    public int getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}

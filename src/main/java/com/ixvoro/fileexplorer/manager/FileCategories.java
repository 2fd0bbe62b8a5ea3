package com.ixvoro.fileexplorer.manager;

/**
 * The kinds of the home categories. The ordinals are stored in the category table, so the order
 * must stay fixed.
 */
public class FileCategories {
    public enum CategoryType {
        Favorite, AppList, Recent, Picture, Music, Video, Doc, Zip, Apk
    }
}

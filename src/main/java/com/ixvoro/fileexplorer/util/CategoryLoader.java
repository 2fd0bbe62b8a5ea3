/*
 * Builds one FileTransfer per CategoryType in enum order, taking its label and icon from two
 * arrays indexed by the kind's ordinal.
 */
package com.ixvoro.fileexplorer.util;

import android.content.Context;

import com.ixvoro.fileexplorer.data.FileTransfer;
import com.ixvoro.fileexplorer.manager.FileCategories.CategoryType;
import com.ouifd.wedgh.R;

import java.util.ArrayList;

/**
 * Every home category, one per kind, with its label and icon resource.
 */
public class CategoryLoader {
    /**
     * Both arrays must list exactly one entry per CategoryType in enum order. For example,
     * Picture, ordinal 3, takes category_picture and file_icon_picture; a new kind without entries
     * here makes load throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] LABELS = {R.string.category_favorite, R.string.category_applist,
            R.string.category_recent, R.string.category_picture, R.string.category_music,
            R.string.category_video, R.string.category_doc, R.string.category_zip, R.string.category_apk};
    private static final int[] ICONS = {R.drawable.folder_fav, R.drawable.category_applist,
            R.drawable.category_recent, R.drawable.file_icon_picture, R.drawable.file_icon_music,
            R.drawable.file_icon_video, R.drawable.file_icon_doc, R.drawable.file_icon_zip, R.drawable.file_icon_apk};

    public static ArrayList<FileTransfer> load(Context context) {
        ArrayList<FileTransfer> result = new ArrayList<FileTransfer>();
        for (CategoryType type : CategoryType.values()) {
            FileTransfer item = new FileTransfer();
            item.setType(type);
            item.setName(context.getString(LABELS[type.ordinal()]));
            item.setIcon(ICONS[type.ordinal()]);
            result.add(item);
        }
        return result;
    }
}

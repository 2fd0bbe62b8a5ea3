/*
 * Picks a content URI and a filter from the category kind and queries only the _ID and DATA
 * columns. Each row whose file still exists becomes a FileInfo tagged with the row's media id and
 * the kind. Kinds without a query here give an empty list.
 */
package com.ixvoro.fileexplorer.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files of one media kind from the media store, each with its media id and kind.
 */
public class FileCategoryHelper extends FileCategories {
    private final Context context;

    public FileCategoryHelper(Context context) {
        this.context = context;
    }

    public ArrayList<FileInfo> getFiles(CategoryType type) {
        ArrayList<FileInfo> result = new ArrayList<FileInfo>();
        // Zip and Apk keep this Files table and the DATA LIKE filter, adding only the pattern.
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Files.FileColumns.DATA + " LIKE ?";
        String[] args = null;
        if (type == CategoryType.Picture) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = null;
        } else if (type == CategoryType.Music) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            selection = null;
        } else if (type == CategoryType.Video) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            selection = null;
        } else if (type == CategoryType.Zip) {
            // SQLite LIKE ignores ASCII case, so the pattern also matches names ending in .ZIP.
            args = new String[]{"%.zip"};
        } else if (type == CategoryType.Apk) {
            args = new String[]{"%.apk"};
        } else if (type == CategoryType.Doc) {
            // Documents are matched by MIME type: any text type or one of the three listed ones.
            selection = MediaStore.Files.FileColumns.MIME_TYPE + " LIKE ? OR "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " IN (?, ?, ?)";
            args = new String[]{"text/%", "application/pdf", "application/msword", "application/vnd.ms-excel"};
        } else {
            return result;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA}, selection, args, null);
        // A null cursor gives the empty list.
        if (cursor == null) {
            return result;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            // Rows can outlive their files, so null or missing paths are skipped.
            if (path == null || !new File(path).exists()) {
                continue;
            }
            FileInfo info = FileUtils.getFileInfo(path);
            info.mediaId = cursor.getLong(0);
            info.category = type;
            result.add(info);
        }
        cursor.close();
        return result;
    }
}

/*
 * Maps a file name's extension to a drawable. It checks apk first, then archives, then the MIME
 * type's top-level kind, using default for unknown types and doc for any other known one.
 */
package com.ixvoro.fileexplorer.manager;

import android.view.View;
import android.widget.ImageView;

import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ixvoro.fileexplorer.util.MimeTypes;
import com.ouifd.wedgh.R;

/**
 * Chooses a file's icon by its kind.
 */
public class FileIconManager {

    public void setIcon(FileInfo fileInfo, ImageView icon, ImageView frame) {
        // The frame is hidden for every file, as only the plain icon is set here.
        frame.setVisibility(View.GONE);
        icon.setImageResource(getIconResource(FileUtils.getExtension(fileInfo.fileName)));
    }

    public static int getIconResource(String extension) {
        String ext = extension == null ? "" : extension.toLowerCase();
        String type = MimeTypes.getMimeType(ext);
        if (ext.equals("apk")) {
            return R.drawable.file_icon_apk;
        } else if (FileUtils.isArchive("." + ext)) {
            return R.drawable.file_icon_zip;
        } else if (type == null) {
            return R.drawable.file_icon_default;
        } else if (type.startsWith("image/")) {
            return R.drawable.file_icon_picture;
        } else if (type.startsWith("audio/")) {
            return R.drawable.file_icon_music;
        } else if (type.startsWith("video/")) {
            return R.drawable.file_icon_video;
        }
        return R.drawable.file_icon_doc;
    }
}

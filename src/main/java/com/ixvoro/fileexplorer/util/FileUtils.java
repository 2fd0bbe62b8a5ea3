/*
 * Static helpers with no shared state. They cover string path handling split on
 * File.separatorChar, FileInfo building and copying through java.io.File, size and date
 * formatting, and thin wrappers over Android services for storage state, app launch, app settings
 * and media scanning.
 */
package com.ixvoro.fileexplorer.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.manager.FileCategories;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Path, file and formatting helpers shared by every part.
 */
public class FileUtils {
    public static final int SDCARD_TAB = 1;

    /**
     * Compared with the lowercased last extension only, so a.tar.gz counts as an archive through
     * gz.
     */
    private static final String[] ARCHIVES = {"zip", "rar", "7z", "tar", "gz", "jar"};

    /**
     * Adds a separator only when neither side has one: /a and b give /a/b, and /a/ and b also give
     * /a/b.
     */
    public static String makePath(String path1, String path2) {
        if (path1.endsWith(File.separator) || path2.startsWith(File.separator)) {
            return path1 + path2;
        }
        return path1 + File.separator + path2;
    }

    /**
     * "/a/b" gives "/a", "/a" gives "".
     */
    public static String getParentPath(String path) {
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? "" : path.substring(0, index);
    }

    public static String getNameFromPath(String path) {
        // No separator gives lastIndexOf -1 and so the whole string: /a/b.txt gives b.txt, and
        // b.txt gives b.txt.
        return path == null ? null : path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    public static String getExtension(String name) {
        // Returns the text after the last dot: a.tar.gz gives gz, .nomedia gives nomedia, and a
        // name without a dot or a null name gives an empty string.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getNameWithoutExtension(String name) {
        // Cuts at the last dot, so a.tar.gz gives a.tar and .nomedia gives an empty string.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Copies a file into destDir, creating it, under the next free name when the name is taken.
     * Returns the copy's full path, or null on failure.
     */
    public static String copyFile(String src, String destDir) {
        File file = new File(src);
        // Folders and missing sources are refused with null.
        if (!file.isFile()) {
            return null;
        }
        File dir = new File(destDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = file.getName();
        File dest = new File(dir, name);
        // The suffix is rebuilt from the original name each round: if a.txt is taken it tries a
        // 1.txt, then a 2.txt, and README tries README 1.
        for (int i = 1; dest.exists(); i++) {
            String ext = getExtension(name);
            dest = new File(dir, getNameWithoutExtension(name) + " " + i + (ext.isEmpty() ? "" : "." + ext));
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            // A read count of -1 marks the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return dest.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed whether the copy succeeded or failed.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static FileInfo getFileInfo(String path) {
        File file = new File(path);
        // Null for a missing path; otherwise hidden files are included and children are not
        // filtered.
        return file.exists() ? getFileInfo(file, null, true) : null;
    }

    /**
     * Null for a hidden file when showHidden is false. A folder's count is its visible children.
     */
    public static FileInfo getFileInfo(File file, FilenameFilter filter, boolean showHidden) {
        if (!showHidden && file.isHidden()) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.fileName = file.getName();
        info.filePath = file.getPath();
        info.isDir = file.isDirectory();
        info.modifiedDate = file.lastModified();
        if (info.isDir) {
            // listFiles applies the filter first and returns null for an unreadable folder,
            // leaving count 0; files get a size, while folders keep 0.
            File[] children = file.listFiles(filter);
            if (children != null) {
                for (File child : children) {
                    if ((showHidden || !child.isHidden()) && isNormalFile(child.getPath())) {
                        info.count++;
                    }
                }
            }
        } else {
            info.fileSize = file.length();
        }
        return info;
    }

    /**
     * False for the system's own bookkeeping folders, which the lists never show.
     */
    public static boolean isNormalFile(String path) {
        return !path.endsWith("/LOST.DIR") && !path.endsWith("/.android_secure");
    }

    /**
     * True when path is folder itself or lies below it.
     */
    public static boolean containsPath(String folder, String path) {
        // Case is ignored, and the appended separator keeps /sdcard/dcim from matching
        // /sdcard/dcim2.
        return path.equalsIgnoreCase(folder) || path.toLowerCase().startsWith(folder.toLowerCase() + File.separator);
    }

    public static String formatSize(long size) {
        // For example, 1023 gives 1023 B, and 1536 divides once to 1.5 and gives 1.5 KB. Values of
        // 1024 TB and up stay in TB.
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static String formatDate(Context context, long time) {
        Date date = new Date(time);
        // Date then time, each in the device's own format.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Reads the date strings of the cloud store ("EEE, dd MMM yyyy HH:mm:ss Z"); 0 when unreadable.
     */
    public static long parseDate(String date) {
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and plus 0.5 gives
        // 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setText(View root, int id, String text) {
        TextView view = (TextView) root.findViewById(id);
        // A missing view is ignored.
        if (view != null) {
            view.setText(text);
        }
    }

    public static boolean isArchive(String path) {
        String ext = getExtension(path).toLowerCase();
        for (String archive : ARCHIVES) {
            if (archive.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSdCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getTempPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/MrFile/temp";
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Does nothing for a package with no launcher entry.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void manageApp(Context context, String packageName) {
        // Opens the system details page of the package.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }

    public static void scanFile(Context context, String path) {
        MediaScanner.getInstance(context).scanFile(path, null);
    }

    /**
     * True for the media kinds, whose files the media store holds.
     */
    public static boolean checkCategory(FileCategories.CategoryType category) {
        // Relies on the enum order: Picture and every kind after it, through Apk, count, and these
        // are the kinds FileCategoryHelper queries.
        return category.ordinal() >= FileCategories.CategoryType.Picture.ordinal();
    }
}

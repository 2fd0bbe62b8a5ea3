/*
 * Keeps a batch of FileInfo entries and runs copy, move, delete and move-to-secret jobs over it on
 * AsyncTask threads, with rename, folder creation, media-store cleanup and zip helpers alongside.
 * Delete and secret moves fill the batch with replaceFiles. Copy and move use the batch set
 * earlier by setFiles or beginOperation. runInBackground holds the list's monitor while a job
 * walks the entries, and each job clears the batch at its end. Copy and move report through
 * OperationListener with codes 104 and 106 and a rescan of external storage. A move needs
 * beginOperation first, because moveFiles only proceeds while busy is set and then resets it.
 */
package com.ixvoro.fileexplorer.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.data.MoveEvent;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ixvoro.fileexplorer.util.Preferences;
import com.p7zip.ZipProcess;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds a pending batch of FileInfo entries (the clipboard for copy and move, or the batch for
 * delete and secret moves) and runs operations on it in the background. The list itself is the
 * lock shared by background tasks and by replaceFiles, containsFile, isNotExcluded and
 * clearFiles.
 */
public class FileOperation {
    /**
     * The list object is never reassigned, since replaceFiles and clearFiles change it in place,
     * so every synchronized block keeps locking the same monitor.
     */
    private ArrayList<FileInfo> files = new ArrayList<FileInfo>();
    /**
     * Never assigned in this class, so it stays null and File.listFiles(null) returns every entry;
     * the isNormalFile and isHidden checks decide which children are visited.
     */
    private FilenameFilter fileFilter;
    private OperationListener listener;
    /**
     * Parent of the top-level entry being moved to the secret area; set per entry in
     * moveFilesToSecret and read by moveFileToSecret to cut relative names.
     */
    private String rootPath = "";
    /**
     * True between beginOperation and moveFiles; while it is set, beginOperation ignores new
     * lists, so the pending move batch stays. Read and written without the list lock.
     */
    private boolean busy;

    public interface OperationCallback {
        void onResult(boolean succeed);
    }

    public interface OperationListener {
        void onOperationDone(int operation, boolean succeed);

        void onTaskFinished();

        void scanPath(String path);
    }

    public FileOperation(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the job on an AsyncTask thread while holding the files monitor, so replaceFiles,
     * clearFiles, containsFile and isNotExcluded called meanwhile wait until the job ends. Jobs
     * call clearFiles with the lock already held, which works because Java monitors are reentrant.
     * onTaskFinished fires after the lock is released, and only when a listener was given.
     */
    private void runInBackground(final Runnable runnable) {
        new AsyncTask() {
            protected Object doInBackground(Object... v) {
                synchronized (FileOperation.this.files) {
                    runnable.run();
                }
                if (FileOperation.this.listener != null) {
                    FileOperation.this.listener.onTaskFinished();
                }
                return null;
            }
        }.execute(new Object[0]);
    }

    public void zipFile(String src, String path, ZipProcess.a_2 callBackFunction) {
        ZipProcess.a(src, path, "", callBackFunction);
    }

    /**
     * Sets the batch without checking or setting busy, unlike beginOperation; copyFiles works on
     * the batch set here.
     */
    public void setFiles(ArrayList<FileInfo> list) {
        replaceFiles(list);
    }

    public void zipFiles(ArrayList<String> list, String path, ZipProcess.a_2 callBackFunction) {
        ZipProcess.a(list, path, callBackFunction);
    }

    /**
     * Reads the size without taking the list lock.
     */
    public boolean hasFiles() {
        return this.files.size() != 0;
    }

    /**
     * Returns false at once for an empty batch. Otherwise it returns true before any copying
     * happens, so the result only says a job was queued, and onOperationDone always receives true
     * whatever happened to each file.
     */
    public boolean copyFiles(final Context context, final String path) {
        if (this.files.size() == 0) {
            return false;
        }
        runInBackground(new Runnable() {
            public void run() {
                for (FileInfo e : FileOperation.this.files) {
                    FileOperation.this.copyFile(context, e, path);
                }
                // Rescans the whole external storage root once after all entries are copied,
                // rather than each target.
                FileOperation.this.listener.scanPath(Environment.getExternalStorageDirectory().getAbsolutePath());
                // 104: copy finished
                FileOperation.this.listener.onOperationDone(104, true);
                // Emptying the batch makes a second paste return false until a new batch is set.
                FileOperation.this.clearFiles();
            }
        });
        return true;
    }

    /**
     * Replaces the batch with list and always returns true; the outcome shows only in the logs and
     * in which originals get deleted.
     */
    public boolean moveFilesToSecret(final Context context, ArrayList<FileInfo> list) {
        replaceFiles(list);
        runInBackground(new Runnable() {
            public void run() {
                for (FileInfo e : FileOperation.this.files) {
                    try {
                        // Set per top-level entry before the recursive call, so relative names of
                        // nested children are computed from this entry's parent.
                        FileOperation.this.rootPath = FileUtils.getParentPath(e.filePath);
                        // The original is deleted only when all of it reached the secret area.
                        if (FileOperation.this.moveFileToSecret(context, e, "")) {
                            FileOperation.this.deleteFile(e, context);
                        }
                    } catch (SecurityException ex) {
                        Log.e("FileOperation", "Fail to MoveToSecret file," + ex.toString());
                    }
                }
                FileOperation.this.clearFiles();
            }
        });
        return true;
    }

    /**
     * Replaces the batch with list, deletes each entry recursively in the background, then clears
     * the batch before calling mcallback on the worker thread.
     */
    public boolean deleteFiles(final Context context, ArrayList<FileInfo> list, final OperationCallback mcallback) {
        replaceFiles(list);
        runInBackground(new Runnable() {
            public void run() {
                // succeed ends up holding the result for the last entry only; an empty list
                // reports false.
                boolean succeed = false;
                for (FileInfo e : FileOperation.this.files) {
                    succeed = FileOperation.this.deleteFile(e, context);
                }
                FileOperation.this.clearFiles();
                if (mcallback != null) {
                    mcallback.onResult(succeed);
                }
            }
        });
        return true;
    }

    /**
     * Records the path in the shared RecentList only when one has been registered with
     * setInstance; returns true even when nothing was recorded.
     */
    public boolean addToRecent(FileInfo f) {
        try {
            RecentList mRecentList = RecentList.getInstance();
            if (mRecentList != null) {
                mRecentList.addRecent(f.filePath);
            }
        } catch (SecurityException e) {
            Log.e("FileOperation", "Fail to add recent list," + e.toString());
        }
        return true;
    }

    /**
     * Deletes children depth first, because File.delete returns false for a directory that still
     * has entries; a child skipped by isNormalFile therefore keeps its parent in place and makes
     * this return false.
     */
    protected boolean deleteFile(FileInfo f, Context context) {
        if (f == null) {
            Log.e("FileOperation", "DeleteFile: null parameter");
            return false;
        }
        File fileToDel = new File(f.filePath);
        boolean bRet;
        if (fileToDel.isDirectory()) {
            for (File child : fileToDel.listFiles(this.fileFilter)) {
                if (FileUtils.isNormalFile(child.getAbsolutePath())) {
                    deleteFile(FileUtils.getFileInfo(child, this.fileFilter, true), context);
                }
            }
        }
        bRet = fileToDel.delete();
        // Media store rows and favorites are cleaned up only after the file is really gone, so a
        // failed delete leaves them untouched.
        if (bRet) {
            deleteFromMediaStore(f, context);
            if (FavoriteDbHelper.getInstance().isFavorite(f.filePath)) {
                FavoriteDbHelper.getInstance().removeFavoriteByLocation(f.filePath);
            }
        }
        Log.v("FileOperation", "DeleteFile >>> " + f.filePath);
        return bRet;
    }

    /**
     * newName is a bare name placed in the same parent directory, e.g. /sdcard/a.txt renamed to
     * b.txt becomes /sdcard/b.txt. On success f.filePath is updated in place, so callers holding f
     * see the new path.
     */
    public boolean renameFile(FileInfo f, String newName) {
        if (f == null || newName == null) {
            Log.e("FileOperation", "Rename: null parameter");
            return false;
        }
        boolean bRet = false;
        File fileToRename = new File(f.filePath);
        String name = FileUtils.getParentPath(f.filePath);
        newName = FileUtils.makePath(name, newName);
        // Checked before renaming because once renameTo succeeds the old path no longer exists and
        // isFile would report false.
        boolean isFile = fileToRename.isFile();
        try {
            bRet = fileToRename.renameTo(new File(newName));
            if (bRet) {
                f.filePath = newName;
                // A file's old path is scanned too, so its media entry goes away.
                if (isFile) {
                    this.listener.scanPath(fileToRename.getPath());
                }
                this.listener.scanPath(newName);
            }
        } catch (SecurityException e) {
            Log.e("FileOperation", "Fail to rename file," + e.toString());
        }
        return bRet;
    }

    /**
     * Returns false when path falls within any directory in the batch, as FileUtils.containsPath
     * decides; file entries never exclude anything. Takes the lock, so it waits while a background
     * job runs.
     */
    public boolean isNotExcluded(String path) {
        synchronized (this.files) {
            Iterator<FileInfo> it = this.files.iterator();
            while (it.hasNext()) {
                FileInfo e = it.next();
                if (e.isDir && FileUtils.containsPath(e.filePath, path)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Needs busy set by beginOperation, a non-empty path and a non-empty batch, else returns false
     * with no side effects. busy is cleared before the job starts, so a second call before the job
     * ends also returns false.
     */
    public boolean moveFiles(final String path, final Context context) {
        if (!this.busy || TextUtils.isEmpty(path) || this.files.size() == 0) {
            return false;
        }
        this.busy = false;
        // Taken from the first entry before the job runs, so the MoveEvent reports where the batch
        // came from even though moveFile rewrites filePath.
        final String parent = new File(this.files.get(0).filePath).getParent();
        runInBackground(new Runnable() {
            public void run() {
                for (FileInfo f : FileOperation.this.files) {
                    // The old media entry is removed before moving, while f still holds its
                    // mediaId; the new path is scanned only when the rename succeeded.
                    FileOperation.this.deleteFromMediaStore(f, context);
                    try {
                        if (FileOperation.this.moveFile(f, path)) {
                            Log.d("MoveFile", "Scan File " + f.filePath);
                            FileUtils.scanFile(context, f.filePath);
                        } else {
                            Log.d("MoveFile", "Move File fail " + f.filePath);
                        }
                    } catch (Exception e) {
                        Log.e("MoveFile", e.toString());
                    }
                }
                FileOperation.this.listener.scanPath(Environment.getExternalStorageDirectory().getAbsolutePath());
                // 106: move finished
                FileOperation.this.listener.onOperationDone(106, true);
                // Posted from the worker thread after every entry was tried, carrying the original
                // parent and the destination.
                EventBus.getDefault().post(new MoveEvent(parent, path));
                FileOperation.this.clearFiles();
            }
        });
        return true;
    }

    /**
     * Returns false when the target already exists, even as a plain file; mkdir creates only the
     * last level, so path must already exist.
     */
    public boolean createFolder(String path, String name) {
        Log.v("FileOperation", "CreateFolder >>> " + path + "," + name);
        File newDir = new File(FileUtils.makePath(path, name));
        if (newDir.exists()) {
            return false;
        }
        return newDir.mkdir();
    }

    /**
     * Returns the number of rows deleted, 0 when the entry has no mediaId or category. Picture,
     * Video and Music rows go from their own external media tables, Zip, Apk and Doc rows from the
     * generic external Files table, and other categories delete nothing.
     */
    public int deleteFromMediaStore(FileInfo f, Context context) {
        ContentResolver cr = context.getContentResolver();
        int iRet = 0;
        if (!(f.mediaId == 0 || f.category == null)) {
            FileUtils.checkCategory(f.category);
            if (f.category == FileCategoryHelper.CategoryType.Picture) {
                iRet = cr.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f.mediaId), null, null);
            } else if (f.category == FileCategoryHelper.CategoryType.Video) {
                iRet = cr.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, f.mediaId), null, null);
            } else if (f.category == FileCategoryHelper.CategoryType.Music) {
                iRet = cr.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, f.mediaId), null, null);
            } else if (f.category == FileCategoryHelper.CategoryType.Zip) {
                iRet = cr.delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), f.mediaId), null, null);
            } else if (f.category == FileCategoryHelper.CategoryType.Apk) {
                iRet = cr.delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), f.mediaId), null, null);
            } else if (f.category == FileCategoryHelper.CategoryType.Doc) {
                iRet = cr.delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), f.mediaId), null, null);
            }
        }
        return iRet;
    }

    /**
     * Takes list only when idle; a call while busy is ignored and the earlier batch stays for
     * moveFiles.
     */
    public void beginOperation(ArrayList<FileInfo> list) {
        if (!this.busy) {
            this.busy = true;
            replaceFiles(list);
        }
    }

    public boolean isBusy() {
        return this.busy;
    }

    /**
     * Requires rootPath to be the parent of the top-level entry. Returns false when no secret
     * directory exists or when a file, or any file of a directory, fails to move. Files go to
     * tryEncryptFile with the destination path relative to the secret area.
     */
    private boolean moveFileToSecret(Context context, FileInfo f, String parentDestDir) {
        boolean bRet = false;
        if (SecretFileManager.hasSecretDir()) {
            File fromFile = new File(f.filePath);
            SecretFileManager sMan = SecretFileManager.getInstance();
            try {
                if (fromFile.isDirectory()) {
                    // Skips past rootPath and the separator after it: with rootPath /sdcard/DCIM
                    // and filePath /sdcard/DCIM/Trip, indexOf gives 0, length 12 plus 1 is 13, and
                    // the relative name is Trip; a nested /sdcard/DCIM/Trip/Day1 gives Trip/Day1.
                    int nRootPathLen = f.filePath.indexOf(this.rootPath) + (this.rootPath.length() + 1);
                    String relativeName = f.filePath.substring(nRootPathLen);
                    String dirName = sMan.moveIntoSecret(f.filePath, relativeName, parentDestDir);
                    File dir = new File(dirName);
                    int index = 1;
                    // pick a free directory name by appending a counter
                    while (dir.exists()) {
                        // Names tried in turn are Trip__1, Trip__2 and so on, with index growing
                        // after each taken name.
                        dirName = sMan.moveIntoSecret(f.filePath, relativeName + "__" + index, parentDestDir);
                        dir = new File(dirName);
                        index++;
                    }
                    bRet = dir.mkdir();
                    // Children go under the name actually created, which may carry a counter
                    // suffix.
                    parentDestDir = FileUtils.makePath(parentDestDir, dir.getName());
                    for (File child : fromFile.listFiles(this.fileFilter)) {
                        if (!child.isHidden() && FileUtils.isNormalFile(child.getAbsolutePath())) {
                            // The recursive call is evaluated before && bRet, so every child is
                            // still tried after an earlier failure, while any single failure
                            // leaves bRet false. Hidden children are skipped and do not count.
                            bRet = moveFileToSecret(context, FileUtils.getFileInfo(child, this.fileFilter, Preferences.getInstance().isShowHiddenFiles()), parentDestDir) && bRet;
                        }
                    }
                } else {
                    // parentDestDir is the relative path built from the created directory names,
                    // empty for a top-level file.
                    bRet = sMan.tryEncryptFile(f.filePath, parentDestDir);
                }
            } catch (SecurityException e) {
                Log.e("FileOperation", "Fail to MoveFilesToSecret," + e.toString());
            }
        }
        return bRet;
    }

    /**
     * Refuses to overwrite an existing target and returns false then. File.renameTo can return
     * false when source and target are on different file systems.
     */
    private boolean moveFile(FileInfo f, String newDir) {
        Log.v("FileOperation", "MoveFile >>> " + f.filePath + "," + newDir);
        if (f == null || newDir == null) {
            Log.e("FileOperation", "CopyFile: null parameter");
            return false;
        }
        File fromFile = new File(f.filePath);
        String newName = FileUtils.makePath(newDir, f.fileName);
        try {
            File newFile = new File(newName);
            if (newFile.exists()) {
                Log.e("FileOperation", "MoveFile:" + newName + " Exist");
                return false;
            }
            boolean bRename = fromFile.renameTo(newFile);
            Log.d("FileOperation", "Rename file result:" + bRename);
            f.filePath = newName;
            return bRename;
        } catch (SecurityException e) {
            Log.e("FileOperation", "Fail to move file," + e.toString());
        } catch (Exception e) {
            Log.e("FileOperation", "Fail to move file," + e.toString());
        }
        return false;
    }

    /**
     * Recreates directories at the destination and copies files through FileUtils.copyFile,
     * scanning each new file into the media store; failures show only in the logs.
     */
    private void copyFile(Context context, FileInfo f, String newDir) {
        if (f == null || newDir == null) {
            Log.e("FileOperation", "CopyFile: null parameter");
            return;
        }
        File fileToCopy = new File(f.filePath);
        String newLoc;
        File toFile;
        if (fileToCopy.isDirectory()) {
            int index = 1;
            newLoc = FileUtils.makePath(newDir, f.fileName);
            toFile = new File(newLoc);
            while (toFile.exists()) {
                // Directory name clashes get a space and a counter: Photos, then Photos 1, Photos
                // 2. Nested directories land in a freshly made directory, so the counter matters
                // mainly at the top level.
                newLoc = FileUtils.makePath(newDir, f.fileName + " " + index);
                toFile = new File(newLoc);
                index++;
            }
            // mkdirs also creates missing parents of newLoc; its result is not checked.
            toFile.mkdirs();
            for (File child : fileToCopy.listFiles(this.fileFilter)) {
                if (!child.isHidden() && FileUtils.isNormalFile(child.getAbsolutePath())) {
                    copyFile(context, FileUtils.getFileInfo(child, this.fileFilter, Preferences.getInstance().isShowHiddenFiles()), newLoc);
                }
            }
        } else {
            newLoc = FileUtils.copyFile(f.filePath, newDir);
            if (newLoc != null) {
                FileUtils.scanFile(context, newLoc);
            }
        }
        Log.v("FileOperation", "CopyFile >>> " + f.filePath + "," + newDir);
    }

    /**
     * Copies references into the existing list instead of assigning a new one, so the lock object
     * stays the same. The FileInfo objects are shared with the caller, so path updates from
     * moveFile show in the caller's entries.
     */
    private void replaceFiles(ArrayList<FileInfo> list) {
        synchronized (this.files) {
            this.files.clear();
            for (FileInfo e : list) {
                this.files.add(e);
            }
        }
    }

    /**
     * Compares whole paths ignoring case; it does not match children of a directory in the batch,
     * which isNotExcluded covers.
     */
    public boolean containsFile(String path) {
        synchronized (this.files) {
            Iterator<FileInfo> it = this.files.iterator();
            while (it.hasNext()) {
                if (it.next().filePath.equalsIgnoreCase(path)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Also called from inside background jobs, where the lock is already held; reentrancy lets it
     * proceed.
     */
    public void clearFiles() {
        synchronized (this.files) {
            this.files.clear();
        }
    }
}

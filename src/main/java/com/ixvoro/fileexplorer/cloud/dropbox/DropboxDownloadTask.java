/*
 * Downloads a list of Dropbox files and folders into a local directory on a background AsyncTask,
 * with a loading dialog that shows byte progress and the name of the current file. Each selected
 * folder is walked first to cache its listing and add its file sizes to the total. It is then
 * recreated locally and its files are fetched, each under a local name made unique against
 * existing files. Progress reaches the dialog through publishProgress and title changes through a
 * Handler. The dialog buttons set a volatile cancel flag that the loops poll, while a sticky
 * failed flag and errorMessage decide the per-item callback result and the final toast.
 */
package com.ixvoro.fileexplorer.cloud.dropbox;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixvoro.fileexplorer.LoadingDialog;
import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.util.DialogUtils;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.ouifd.wedgh.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Params are unused; each progress pair is the bytes written so far for the current file and its
 * size, and the result is true only when every item finished without failure or cancel.
 */
public class DropboxDownloadTask extends AsyncTask<Void, Long, Boolean> {
    private DropboxAPI<?> dropboxApi;
    private Context context;
    /**
     * Stream for the file being written; the dialog callbacks close it from the UI thread to
     * interrupt a download.
     */
    private FileOutputStream outputStream;
    /**
     * Folder entries by remote path, filled by collectFiles so downloadFiles can find the entry
     * for a selected folder.
     */
    private Map<String, DropboxAPI.Entry> entryCache;
    private List<FileInfo> files;
    /**
     * Bytes of files already finished; updateProgress adds the current file's progress to it.
     */
    private Long downloadedBytes;
    /**
     * Grows as folders are walked and as each single file's metadata arrives, so the dialog's
     * maximum can rise while the task runs.
     */
    private long totalBytes;
    private List<DropboxAPI.Entry> entries;
    /**
     * Written by the dialog callbacks on the UI thread and read by the background loops, hence
     * volatile.
     */
    private volatile boolean canceled;
    /**
     * Sticky: once set it is never cleared, so every later item is also reported as failed to the
     * callback.
     */
    private boolean failed;
    /**
     * Path of the local file still being written, or null between files; it tells onCancel which
     * partial file to delete.
     */
    private String currentFilePath;
    private String errorMessage;
    private String destinationDir;

    DropboxHelper.UploadCallback callback;
    private String logTag = getClass().getName();
    private LoadingDialog progressDialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so title
     * updates posted by sendTitleMessage from the background thread run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String title = msg.getData().getString("title");
                    if (progressDialog != null && title != null) {
                        progressDialog.setTitleText(title);
                    }
                    break;
                }
            }
        }
    };


    /**
     * Runs on the background thread. Each folder is first walked by collectFiles, which fills
     * entryCache and totalBytes, and then downloaded. Each single file fetches its own metadata.
     * Returns true only when the loop completes with no failure; it returns false on cancel, on a
     * failed file or on a caught Dropbox exception.
     */
    protected Boolean downloadFiles(Void... values) {
        try {
            if (canceled) {
                return false;
            }
            for (FileInfo fileInfo : this.files) {
                if (fileInfo.isDir) {
                    collectFiles(fileInfo.filePath);
                }
                if (canceled) {
                    return false;
                }
                if (fileInfo.isDir) {
                    // When the walk failed before storing this folder, the lookup gives null and
                    // the folder is skipped with no callback.
                    DropboxAPI.Entry folder = entryCache.get(fileInfo.filePath);
                    if (folder != null) {
                        downloadFolder(folder, destinationDir);
                        // A canceled run reports nothing; otherwise the folder is reported as a
                        // whole, true only if no file so far in the task has failed.
                        if (callback != null && !failed && !canceled) {
                            callback.onResult(true, folder.path);
                        } else if (callback != null && failed && !canceled) {
                            callback.onResult(false, folder.path);
                        }
                    }
                } else {
                    // Single files are not walked, so their size is added to the total only when
                    // they are reached.
                    DropboxAPI.Entry entry = dropboxApi.metadata(fileInfo.filePath, 1000,
                            null, true, null);
                    totalBytes += entry.bytes;
                    // downloadFile joins folder and name with no separator, hence the trailing
                    // slash.
                    String path = downloadFile(entry, destinationDir + "/");
                    if (callback != null && !canceled && !failed) {
                        // If the callback throws on success, it is called again with false for the
                        // same path and the error is logged.
                        try {
                            callback.onResult(true, path);
                        } catch (Exception e) {
                            callback.onResult(false, path);
                            Log.e(logTag, e.toString());
                        }
                    } else if (callback != null && !canceled) {
                        callback.onResult(false, entry.path);
                    }
                }
            }
            return !failed;
        } catch (DropboxUnlinkedException e) {
            failed = true;
        } catch (DropboxPartialFileException e) {
            failed = true;
            errorMessage = "Download canceled";
        } catch (DropboxServerException e) {
            failed = true;
            if (e.error == DropboxServerException._304_NOT_MODIFIED) {
            } else if (e.error == DropboxServerException._401_UNAUTHORIZED) {
            } else if (e.error == DropboxServerException._403_FORBIDDEN) {
            } else if (e.error == DropboxServerException._404_NOT_FOUND) {
            } else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE) {
            } else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA) {
            } else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
            }
            // The user-facing message from the server body is preferred, with the raw error as a
            // fallback.
            errorMessage = e.body.userError;
            if (errorMessage == null) {
                errorMessage = e.body.error;
            }
        } catch (DropboxIOException e) {
            errorMessage = "Network error.  Try again.";
            failed = true;
        } catch (DropboxParseException e) {
            errorMessage = "Dropbox error.  Try again.";
            failed = true;
        } catch (DropboxException e) {
            errorMessage = "Unknown error.  Try again.";
            failed = true;
        }
        // Reached only after a caught Dropbox exception.
        return false;
    }

    public DropboxDownloadTask(Context context, DropboxAPI<?> dropboxApi,
                               List<FileInfo> files, String destinationDir,
                               DropboxHelper.UploadCallback callback) {
        try {
            this.context = context;
            this.dropboxApi = dropboxApi;
            this.files = files;
            this.destinationDir = destinationDir;
            entries = new ArrayList<DropboxAPI.Entry>();
            entryCache = new HashMap<String, DropboxAPI.Entry>();
            downloadedBytes = 0L;
            this.callback = callback;
            // The dialog's range is reset in bytes divided by 1000 by updateProgress on the first
            // progress update.
            progressDialog = DialogUtils.showLoadingDialog(context,this.context.getString(R.string.cloud_dropbox_down), 100, true, new DialogUtils.DialogButtonCallback() {
                @Override
                public void onOk() {

                }

                @Override
                public void onCancel() {
                    // Closes the stream so the file in progress receives no further writes,
                    // deletes that partial file, and then marks the task canceled. A finished
                    // file is no longer current, so it stays. The toast appears only on the first
                    // cancel.
                    try {
                        if (!canceled) {
                            Toast.makeText(DropboxDownloadTask.this.context, DropboxDownloadTask.this.context.getString(R.string.cloud_dropbox_download_cancel), Toast.LENGTH_SHORT).show();
                        }
                        String partialPath = currentFilePath;
                        if (outputStream != null) {
                            outputStream.close();
                            if (partialPath != null) {
                                File currentFile = new File(partialPath);
                                if (currentFile.exists()) {
                                    currentFile.delete();
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    canceled = true;
                }

                // Unlike onCancel, this leaves the partial file on disk and shows no toast.
                @Override
                public void onDismiss() {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Set last, after the stream is closed, so the background thread sees the
                    // cancel only once the write has been cut off.
                    canceled = true;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Returns only the name, never the path. Starting from version 0, a taken name p.e is tried as
     * p(1).e, then p(2).e and so on until no file exists; when the name has no part before its
     * extension, the counter is appended to the whole name.
     */
    private String uniqueFileName(String parent, String name, int version) {
        String path = parent + name;
        File file = new File(path);
        String uniqueName = name;
        while (file.exists()) {
            String extension = FileUtils.getExtension(name);
            String prefix = FileUtils.getNameWithoutExtension(name);
            version++;
            if (prefix != null && prefix.isEmpty()) {
                uniqueName = name + "(" + version + ")";
            } else {
                uniqueName = prefix + "(" + version + ")." + extension;
            }
            path = parent + uniqueName;
            file = new File(path);
        }
        return uniqueName;
    }

    /**
     * Recursively walks a remote folder, putting every folder it visits in entryCache and every
     * file in entries and totalBytes. The return value is always null; callers use only these side
     * effects.
     */
    private List<DropboxAPI.Entry> collectFiles(String dir) {
        try {
            if (entryCache == null) {
                entryCache = new HashMap<String, DropboxAPI.Entry>();
            }
            // An empty cached listing is treated like a missing one and fetched again.
            List<DropboxAPI.Entry> contents = DropboxHelper.getCachedEntries(dir);
            if (contents == null || contents.size() <= 0) {
                DropboxAPI.Entry dirEntry = dropboxApi.metadata(dir, 1000, null, true, null);
                DropboxHelper.putCachedEntries(dir, dirEntry.contents);
                contents = dirEntry.contents;
                // Stored under the path the server returns, which downloadFiles then looks up by
                // the requested path.
                entryCache.put(dirEntry.path, dirEntry);
            } else {
                // The cached listing is wrapped in a synthetic folder entry so downloadFolder can
                // read contents from it as from a fetched one.
                DropboxAPI.Entry dirEntry = new DropboxAPI.Entry();
                dirEntry.contents = contents;
                dirEntry.path = dir;
                dirEntry.isDir = true;
                entryCache.put(dir, dirEntry);
            }
            for (DropboxAPI.Entry entry : contents) {
                if (entry.isDir) {
                    // An error in a subfolder is caught inside that call, so the walk goes on with
                    // the siblings while failed stays set.
                    collectFiles(entry.path);
                } else {
                    entries.add(entry);
                    totalBytes += entry.bytes;
                }
            }
        } catch (DropboxException e) {
            e.printStackTrace();
            failed = true;
        } catch (Exception e) {
            Log.e(logTag, e.toString());
            failed = true;
        }
        return null;
    }

    /**
     * Title changes are posted to the handler because this runs on the background thread; the
     * title is the download label followed by the file name.
     */
    private void sendTitleMessage(int type, String filename) {
        Message msg = new Message();
        msg.what = type;
        Bundle data = new Bundle();
        data.putString("title", context.getString(R.string.cloud_dropbox_download_file) + filename);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * An existing local folder is reused and merged into, while files inside it get unique names.
     */
    private void downloadFolder(DropboxAPI.Entry entry, String folder) {
        try {
            String dest = folder + "/" + entry.fileName();

            File directory = new File(dest);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            List<DropboxAPI.Entry> children = entry.contents;
            // Entries for subfolders taken from a parent listing have no contents, so their
            // listing comes from the DropboxHelper cache that collectFiles filled during the walk.
            if (children == null) {
                children = DropboxHelper.getCachedEntries(entry.path);
            }
            for (DropboxAPI.Entry child : children) {
                // Checked before each child, so a cancel stops the copy after the current file.
                if (canceled) {
                    return;
                }
                if (child.isDir) {
                    downloadFolder(child, dest);
                } else {
                    downloadFile(child, dest + "/");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to a local name made unique by uniqueFileName and returns that path. currentFilePath
     * and outputStream are published so the dialog's cancel can close and delete the file until
     * it is finished. Errors set failed and errorMessage and are not rethrown.
     */
    private String downloadFile(DropboxAPI.Entry entry, String folder)
            throws DropboxPartialFileException {
        String fileName = entry.fileName();
        String path = folder + uniqueFileName(folder, fileName, 0);
        try {
            // The title shows the remote name, not the local name made unique.
            sendTitleMessage(0, fileName);
            currentFilePath = path;
            outputStream = new FileOutputStream(path);
            dropboxApi.getFile(entry.path, null, outputStream,
                    new ProgressListener() {
                        @Override
                        public void onProgress(long p, long t) {
                            // Delivers this file's byte count and size to onProgressUpdate on the
                            // UI thread.
                            publishProgress(p, t);
                        }
                    });
            // Added only after a complete download, so progress equals finished files plus the
            // current file's partial bytes.
            downloadedBytes += entry.bytes;
        } catch (DropboxPartialFileException e) {
            // Stopped by a cancel, which shows its own toast.
            failed = true;
        } catch (FileNotFoundException | DropboxException e) {
            Log.e(logTag, e.toString());
            e.printStackTrace();
            failed = true;
            errorMessage = e.getMessage();
        } catch (Exception e) {
            Log.e(logTag, e.toString());
            failed = true;
        } finally {
            // Cleared before the stream closes, so a cancel after this point can no longer delete
            // the finished file.
            currentFilePath = null;
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        error.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return downloadFiles(params);
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        updateProgress(progress);
    }

    /**
     * Both values are scaled down by 1000 before the cast to int. For example, 2,500,000 finished
     * bytes plus 500,000 in progress give 3000 out of a total of 6,000,000 bytes, or 6000.
     */
    protected void updateProgress(Long... progress) {
        long current = (downloadedBytes + progress[0]) / 1000L;
        long max = totalBytes / 1000L;
        // The maximum is set again on every update because totalBytes can grow while single files
        // are reached.
        progressDialog.setMaxProgress((int) max);
        progressDialog.setCurrentProgress((int) current);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    /**
     * A success shows no toast; a failure shows errorMessage only when one was set, so a cancel or
     * a failed folder walk ends silently.
     */
    protected void showResult(final Boolean result) {
        progressDialog.dismiss();
        if (!result && errorMessage != null && !errorMessage.isEmpty()) {
            showToast(errorMessage);
        }
    }
}

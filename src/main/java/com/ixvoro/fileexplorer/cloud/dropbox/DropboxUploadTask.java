/*
 * Uploads a list of local files and folders into a remote Dropbox folder on a background
 * AsyncTask, with a loading dialog that shows percentage progress and the name of the file in
 * progress. On the background thread the total size is first computed from disk, and each item is
 * then uploaded. Folders are recreated remotely and walked recursively, and each file gets a name
 * unique within its remote folder. The remote listings come from the DropboxHelper cache or from
 * the server, and the cache is updated after each created folder and uploaded file. The dialog
 * buttons abort the current request, and cancel also stops the loop; any recorded errorMessage
 * turns the final result into failure.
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
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.DropboxAPI.UploadRequest;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.ouifd.wedgh.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Params are unused; each progress pair is the bytes sent so far for the current file and its
 * size.
 */
public class DropboxUploadTask extends AsyncTask<Void, Long, Boolean> {
    private Context context;
    private DropboxAPI<?> dropboxApi;
    private String remoteDir;
    /**
     * The request in progress, kept so the dialog callbacks can abort it from the UI thread.
     */
    private UploadRequest uploadRequest;
    /**
     * A first estimate from the FileInfo sizes, replaced by the size read from disk when the
     * upload starts.
     */
    private long totalSize;
    /**
     * Holds the message of the most recent failure and is never cleared, so one failed file makes
     * the whole result false.
     */
    private String errorMessage;
    /**
     * Bytes of files fully uploaded; updateProgress adds the current file's progress to it.
     */
    private long uploadedBytes;
    DropboxHelper.ResultCallback callback;
    private List<FileInfo> files;
    private volatile boolean canceled;
    private final LoadingDialog progressDialog;
    private String currentFileName;

    public DropboxUploadTask(Context context, DropboxAPI<?> dropboxApi,
                             String remoteDir, List<FileInfo> files, DropboxHelper.ResultCallback callback) {
        // The application context is kept for strings and toasts, but the dialog is built with the
        // context passed in.
        this.context = context.getApplicationContext();
        totalSize = 0;
        uploadedBytes = 0;
        for (int i = 0; i < files.size(); i++) {
            FileInfo fileInfo = files.get(i);
            currentFileName = fileInfo.fileName;
            totalSize += fileInfo.fileSize;
        }
        this.dropboxApi = dropboxApi;
        this.remoteDir = remoteDir;
        this.files = files;
        this.callback = callback;
        // onOk and onDismiss only abort the current request, so the loop moves on to the next
        // item. onCancel also sets canceled, which stops the loop before the next top-level item.
        progressDialog = DialogUtils.showLoadingDialog(context, this.context.getString(R.string.cloud_dropbox_upload), 100, true, new DialogUtils.DialogButtonCallback() {
            @Override
            public void onOk() {
                try {
                    if (uploadRequest != null) {
                        uploadRequest.abort();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {
                try {
                    if (!canceled) {
                        Toast.makeText(DropboxUploadTask.this.context, DropboxUploadTask.this.context.getString(R.string.cloud_dropbox_download_cancel), Toast.LENGTH_SHORT).show();
                    }
                    if (uploadRequest != null) {
                        uploadRequest.abort();
                    }
                    canceled = true;
                } catch (Exception e) {
                }
            }

            @Override
            public void onDismiss() {
                try {
                    if (uploadRequest != null) {
                        uploadRequest.abort();
                    }
                } catch (Exception e) {
                }
            }
        });
        progressDialog.setCurrentProgress(0);
        progressDialog.show();
    }

    /**
     * Sums the sizes on disk, recursing into folders, so the total covers every file the upload
     * loop will send; an entry with an empty path adds nothing.
     */
    private long calculateTotalSize() {
        long totalSize = 0;
        for (FileInfo fileInfo : this.files) {
            if (fileInfo.isDir) {
                File folder = new File(fileInfo.filePath);
                totalSize += calculateFolderSize(folder);
            } else {
                File file;
                if (fileInfo.filePath != null && !fileInfo.filePath.isEmpty()) {
                    file = new File(fileInfo.filePath);
                    totalSize = totalSize + file.length();
                }
            }
        }
        return totalSize;
    }

    private long calculateFolderSize(File folder) {
        long total = 0;
        if (folder.isDirectory()) {
            File[] children = folder.listFiles();
            // An unreadable folder lists null and adds nothing.
            for (int i = 0; children != null && i < children.length; i++) {
                File child = children[i];
                if (child != null && !child.isDirectory()) {
                    total = total + child.length();
                } else if (child != null) {
                    total += calculateFolderSize(child);
                }
            }
        }
        return total;
    }

    /**
     * The name passed in is the full remote path, while parent is only the cache key for the new
     * entry. If creation fails, the error is logged and null returned, and the files are still
     * uploaded under that path.
     */
    private Entry createRemoteFolder(String parent, String name) {
        Entry result = null;
        try {
            result = dropboxApi.createFolder(name);
            DropboxHelper.addCachedEntry(parent, result);
        } catch (DropboxException e) {
            e.printStackTrace();
            Log.e("DropboxUploadFiles", e.toString());
        }
        return result;
    }

    /**
     * Recursive search for a free name in the remote listing. With children p.e and p(1).e,
     * version 0 matches p.e, version 1 matches p(1).e, and version 2 matches nothing, so p(2).e is
     * returned. An empty listing returns the name unchanged.
     */
    private String uniqueRemoteName(String parent, String name, int version) {
        List<Entry> children = listRemoteDir(parent);
        String fileName = name;
        // Each match restarts the scan over the whole listing with the next version, so the name
        // returned matches no child.
        for (Entry child : children) {
            if (version != 0) {
                String extension = FileUtils.getExtension(name);
                String prefix = FileUtils.getNameWithoutExtension(name);
                fileName = prefix + "(" + version + ")." + extension;
                if (prefix != null && prefix.isEmpty()) {
                    fileName = name + "(" + version + ")";
                }
            }
            if (child.fileName().equals(fileName)) {
                ++version;
                fileName = uniqueRemoteName(parent, name, version);
                break;
            }
        }
        return fileName;
    }

    /**
     * A cached listing is used only when it is non-empty; otherwise the server is asked, which
     * also refills the cache.
     */
    private List<Entry> listRemoteDir(String parent) {
        List<Entry> children = DropboxHelper.getCachedEntries(parent);
        if (children == null || children.size() <= 0) {
            children = fetchRemoteChildren(parent);
        }
        return children;
    }

    /**
     * Creates the remote folder, then uploads its files and subfolders into it. It does not check
     * the cancel flag, so a canceled folder runs to its end apart from the request being aborted.
     * It always returns false, and the callers ignore the result.
     */
    private boolean uploadFolder(File folder, String parent) {
        if (folder.isDirectory()) {
            String path = parent + "/" + folder.getName();
            createRemoteFolder(parent, path);
            File[] children = folder.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                File child = children[i];
                if (child != null && !child.isDirectory()) {

                    uploadFile(child, path);
                } else if (child != null) {
                    uploadFolder(child, path);
                }
            }
        }
        return false;
    }

    /**
     * Fetches up to 1000 children and caches them. On a server error it returns an empty list, so
     * uniqueRemoteName treats every name as free.
     */
    private List<Entry> fetchRemoteChildren(String parent) {
        List<Entry> children = new ArrayList<Entry>();
        try {
            Entry result = dropboxApi.metadata(parent, 1000, null, true, null);
            if (result != null && result.contents != null) {
                DropboxHelper.putCachedEntries(parent, result.contents);
                for (Entry entry : result.contents) {
                    children.add(entry);
                }
            }
        } catch (DropboxException e) {
            Log.e("DropboxgetDirChild", e.toString());
        }
        return children;
    }

    /**
     * The remote name is made unique against the listing, so the overwrite request replaces a file
     * only if the listing is out of date. uploadRequest is kept so the dialog can abort it. The
     * local file is closed afterwards, whatever the result.
     */
    private boolean uploadFile(File file, String dir) {
        boolean result;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The name is checked against the listing before the request is built, so two files
            // with the same name in one run get distinct names once the first is added to the
            // cache.
            String path = dir + "/" + uniqueRemoteName(dir, file.getName(), 0);
            uploadRequest = dropboxApi.putFileOverwriteRequest(path,
                    inputStream, file.length(), new ProgressListener() {
                        @Override
                        public long progressInterval() {
                            // Sets how often the library calls onProgress during the upload.
                            return 5;
                        }

                        @Override
                        public void onProgress(long p, long t) {
                            publishProgress(p, t);
                        }
                    });
            if (uploadRequest != null) {
                Message msg = new Message();
                // Message 1 makes the handler show the upload label followed by this file's name.
                msg.what = 1;
                Bundle data = new Bundle();
                data.putString("title", file.getName());
                msg.setData(data);
                handler.sendMessage(msg);
                // Blocks until the transfer ends; an abort from the dialog surfaces as one of the
                // Dropbox exceptions below.
                Entry entry = uploadRequest.upload();
                if (entry != null) {
                    // Keeping the cache current lets later name checks in the same folder see this
                    // file.
                    DropboxHelper.addCachedEntry(dir, entry);
                }
                // Counted from the local length, to match the totals read from disk.
                uploadedBytes += file.length();
                result = true;
            } else {
                result = false;
            }
        } catch (DropboxUnlinkedException e) {
            errorMessage = context.getString(R.string.cloud_dropbox_upload_authenticat);
            result = false;
        } catch (DropboxFileSizeException e) {
            errorMessage = context.getString(R.string.cloud_dropbox_upload_toobig);
            result = false;
        } catch (DropboxPartialFileException e) {
            errorMessage = context.getString(R.string.cloud_dropbox_upload_cancele);
            result = false;
        } catch (DropboxServerException e) {
            result = false;
            if (e.error == DropboxServerException._401_UNAUTHORIZED) {
            } else if (e.error == DropboxServerException._403_FORBIDDEN) {
            } else if (e.error == DropboxServerException._404_NOT_FOUND) {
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
            result = false;
        } catch (DropboxParseException e) {
            errorMessage = "Dropbox error.  Try again.";
            result = false;
        } catch (DropboxException e) {
            errorMessage = "Unknown error.  Try again.";
            result = false;
        } catch (FileNotFoundException e) {
            errorMessage = e.getMessage();
            result = false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        error.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return uploadFiles(params);
    }

    /**
     * Runs on the Looper of the thread that builds the task. Field initializers run before the
     * constructor body, so the handler exists before any message is sent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    long size = msg.getData().getLong("totalsize");
                    size = size / 1000;
                    // The received size is not used, because progress is shown as a percentage of
                    // 100.
                    progressDialog.setMaxProgress(100);
                    break;
                }
                case 1: {
                    String title = msg.getData().getString("title");
                    String content = context.getString(R.string.cloud_dropbox_upload) + " " + title;
                    progressDialog.setTitleText(content);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * A finish with every file uploaded returns true, so showResult shows the success toast. A
     * cancel, or a file that failed, returns false, so it shows the last errorMessage, if any. The
     * callback receives true whenever the loop completes, even if some files failed.
     */
    protected Boolean uploadFiles(Void... values) {
        // Recomputed from disk on the background thread, since the constructor's sum comes from
        // the FileInfo sizes.
        totalSize = calculateTotalSize();
        Message msg = new Message();
        msg.what = 0;
        Bundle data = new Bundle();
        data.putLong("totalsize", totalSize);
        msg.setData(data);
        handler.sendMessage(msg);
        for (FileInfo fileInfo : files) {
            // Checked only between top-level items; a cancel within a folder aborts the current
            // request, and the rest of that folder is still attempted.
            if (canceled) {
                return false;
            }
            if (fileInfo.isDir) {
                uploadFolder(new File(fileInfo.filePath), remoteDir);
            } else {
                if (fileInfo.filePath != null && !fileInfo.filePath.isEmpty()) {
                    uploadFile(new File(fileInfo.filePath), remoteDir);
                }
            }
        }
        // Reached only when the loop was not canceled between items.
        if (callback != null) {
            callback.onResult(true);
        }
        return !canceled && errorMessage == null;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        updateProgress(progress);
    }

    protected void updateProgress(Long... progress) {
        // Rounds to the nearest percent: 1,000,000 uploaded plus 250,000 in progress out of
        // 5,000,000 gives 25.0 + 0.5, cast to 25. If totalSize is 0, the double division gives
        // infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
        int percent = (int) ((uploadedBytes + progress[0]) * 100.0 / totalSize + 0.5);
        progressDialog.setCurrentProgress(percent);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    /**
     * Runs on the UI thread after the background work; a failure with no recorded message closes
     * the dialog silently.
     */
    protected void showResult(final Boolean result) {
        progressDialog.dismiss();
        if (result) {
            showToast("File successfully uploaded");
        } else if (errorMessage != null && !errorMessage.isEmpty()) {
            showToast(errorMessage);
        }
    }
}

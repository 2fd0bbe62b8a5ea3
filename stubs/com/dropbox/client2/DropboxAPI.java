/*
 * Stand-in for part of the Dropbox SDK, which no registry serves and whose server can't be
 * reached here. The "remote" store is a local folder: the system property dropbox.store, by
 * default dropbox-store under the temp folder. Remote paths start at "/" ("" is the root too).
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves Dropbox calls from a folder on disk, storeRoot(), rather than from the Dropbox servers:
 * each call checks that the session is linked, then maps the remote path to a file under that
 * folder.
 */
public class DropboxAPI<SESS_T extends AndroidAuthSession> {
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public static class Entry {
        public String path;
        public boolean isDir;
        public long bytes;
        public long size;
        public String modified;
        public boolean isDeleted;
        public boolean readOnly;
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        public String parentPath() {
            int index = path.lastIndexOf('/');
            return index <= 0 ? "/" : path.substring(0, index);
        }
    }

    /**
     * Copies the stream into the store when upload is called; abort stops it.
     */
    public class UploadRequest {
        private final String path;
        private final InputStream in;
        private final long length;
        private final ProgressListener listener;
        private volatile boolean aborted;

        UploadRequest(String path, InputStream in, long length, ProgressListener listener) {
            this.path = path;
            this.in = in;
            this.length = length;
            this.listener = listener;
        }

        public void abort() {
            aborted = true;
        }

        public Entry upload() throws DropboxException {
            File file = local(path);
            file.getParentFile().mkdirs();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out, length, listener, this);
                } finally {
                    out.close();
                    in.close();
                }
            } catch (IOException e) {
                throw new DropboxIOException(e.toString());
            }
            if (aborted) {
                file.delete();
                throw new DropboxPartialFileException("Upload aborted");
            }
            return entry(file, path, false);
        }
    }

    public static File storeRoot() {
        return new File(System.getProperty("dropbox.store",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-store").getPath()));
    }

    /**
     * fileLimit, hash and rev are ignored, so the current file is always described; the Dropbox
     * SDK answers 304 for an unchanged hash, refuses listings past fileLimit with 406, and reads
     * revision rev.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        return entry(existing(path), path, list);
    }

    public Entry createFolder(String path) throws DropboxException {
        File dir = local(path);
        if (dir.exists()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "Already exists: " + path);
        }
        dir.mkdirs();
        return entry(dir, path, false);
    }

    public void delete(String path) throws DropboxException {
        remove(existing(path));
    }

    /**
     * rev is ignored here, so the current contents are read; the Dropbox SDK reads that revision.
     */
    public void getFile(String path, String rev, OutputStream out, ProgressListener listener)
            throws DropboxException {
        File file = existing(path);
        try {
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out, file.length(), listener, null);
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            throw new DropboxPartialFileException(e.toString());
        }
    }

    public UploadRequest putFileOverwriteRequest(String path, InputStream in, long length,
                                                 ProgressListener listener) throws DropboxException {
        local(path);
        return new UploadRequest(path, in, length, listener);
    }

    private File local(String path) throws DropboxUnlinkedException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException("Session not linked");
        }
        return new File(storeRoot(), path);
    }

    private File existing(String path) throws DropboxException {
        File file = local(path);
        if (!file.exists()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Not found: " + path);
        }
        return file;
    }

    private static void remove(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                remove(child);
            }
        }
        file.delete();
    }

    private static Entry entry(File file, String path, boolean list) {
        Entry entry = new Entry();
        entry.path = path.isEmpty() ? "/" : path;
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        entry.size = entry.bytes;
        entry.modified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
                .format(new Date(file.lastModified()));
        if (entry.isDir && list) {
            entry.contents = new ArrayList<Entry>();
            for (File child : file.listFiles()) {
                String childPath = entry.path.equals("/") ? "/" + child.getName() : entry.path + "/" + child.getName();
                entry.contents.add(entry(child, childPath, false));
            }
        }
        return entry;
    }

    /**
     * Calls onProgress after every chunk of up to 8192 bytes, without the throttling by
     * progressInterval() that the Dropbox SDK applies.
     */
    private void copy(InputStream in, OutputStream out, long total, ProgressListener listener,
                             UploadRequest request) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int read;
        while ((request == null || !request.aborted) && (read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
            done += read;
            if (listener != null) {
                listener.onProgress(done, total);
            }
        }
    }
}

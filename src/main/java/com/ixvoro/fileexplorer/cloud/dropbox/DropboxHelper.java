/*
 * Keeps one Dropbox API client for the file browser and exposes login, listing, folder creation,
 * deletion, upload and download to the rest of the app. The first getInstance call stores the
 * context and builds an AndroidAuthSession from the app key pair plus any token saved in the
 * "prefs" shared preferences, then checks that some activity handles the db- callback scheme.
 * login starts OAuth2 authentication, and finishLogin completes it and saves the token so later
 * sessions restore it. listDirectory, createFolder and deleteFiles run on new threads and call
 * their callbacks there. A static map caches folder listings by the requested path; listDirectory
 * fills it, and createFolder and deleteFiles update it after their remote calls succeed.
 */
package com.ixvoro.fileexplorer.cloud.dropbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ixvoro.fileexplorer.cloud.config.AppKeys;
import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.ouifd.wedgh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropboxHelper {
    /**
     * Set once by getInstance and never cleared, so every caller shares this helper and its
     * session.
     */
    private static DropboxHelper instance = null;

    /**
     * Set true by finishLogin, or by login when the session is already linked; logout sets it
     * false.
     */
    private boolean linked = false;
    private boolean checkScheme = true;
    private DropboxAPI<AndroidAuthSession> api;
    /**
     * The context from the first getInstance call, used for preferences, toasts, package queries
     * and starting authentication.
     */
    private static Context context;
    /**
     * Folder path to the entry list last fetched for it; the stored lists are shared, so
     * addCachedEntry and createFolder change them in place.
     */
    private static Map<String, List<Entry>> entryCache = new HashMap<String, List<Entry>>();

    /**
     * buildSession and checkUrlScheme read the static context, which getInstance assigns before
     * calling this constructor.
     */
    private DropboxHelper() {
        AndroidAuthSession session = buildSession();
        api = new DropboxAPI<AndroidAuthSession>(session);
        checkUrlScheme();
    }

    public static interface EntryCallback {
        void onResult(boolean success, FileInfo result);
    }

    public static interface ResultCallback {
        void onResult(boolean success);
    }

    public static interface UploadCallback {
        void onResult(boolean success, String path);
    }

    public static interface ListCallback {
        void onResult(boolean success, List<FileInfo> result);
    }

    /**
     * Later calls return the existing helper and ignore their context argument.
     */
    public static DropboxHelper getInstance(Context context) {
        if (instance == null) {
            DropboxHelper.context = context;
            instance = new DropboxHelper();
        }
        return instance;
    }

    /**
     * Both stored values must be non-empty; the key "oauth2:" marks the secret slot as holding an
     * OAuth2 token, the same marker saveSession writes, and any other key is treated as an OAuth1
     * key with its secret.
     */
    private void restoreSession(AndroidAuthSession session) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String accessKey = prefs.getString("ACCESS_KEY", null);
        String accessSecret = prefs.getString("ACCESS_SECRET", null);
        if (accessKey != null && accessSecret != null && accessKey.length() != 0 && accessSecret.length() != 0) {
            if (accessKey.equals("oauth2:")) {
                session.setOAuth2AccessToken(accessSecret);
            } else {
                session.setAccessTokenPair(new AccessTokenPair(accessKey, accessSecret));
            }
        }
    }

    /**
     * An OAuth2 token wins over an OAuth1 pair; when the session has neither, the stored
     * preferences are left unchanged.
     */
    private void saveSession(AndroidAuthSession session) {
        // See if we already have an OAuth2 token.
        String token = session.getOAuth2AccessToken();
        if (token != null) {
            SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putString("ACCESS_KEY", "oauth2:");
            editor.putString("ACCESS_SECRET", token);
            editor.commit();
        } else {
            // Otherwise save our OAuth1 info.
            AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();
            if (oauth1AccessToken != null) {
                SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                Editor editor = prefs.edit();
                editor.putString("ACCESS_KEY", oauth1AccessToken.key);
                editor.putString("ACCESS_SECRET", oauth1AccessToken.secret);
                editor.commit();
                return;
            }
        }
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        error.show();
    }

    private void setLinked(boolean linked) {
        this.linked = linked;
    }

    private void logout() {
        // Remove credentials from the session
        api.getSession().unlink();
        // Clear our stored keys
        clearPrefs();
        // Mark as no longer linked
        linked = false;
    }

    /**
     * Clears every key in the "prefs" file, not just the two token keys.
     */
    private void clearPrefs() {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    private AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair(AppKeys.APP_KEY, AppKeys.APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
        restoreSession(session);
        return session;
    }

    private void checkUrlScheme() {
        // Check if the app is configured correctly to have the
        // com.dropbox.client2.android.AuthActivity
        // receive the callback URI. If not, warn the developer.
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        String scheme = "db-" + AppKeys.APP_KEY;
        String uri = scheme + "://" + "1" + "/test";
        testIntent.setData(Uri.parse(uri));
        PackageManager pm = context.getPackageManager();
        List<?> activities = pm.queryIntentActivities(testIntent, 0);
        if (activities.size() == 0) {
            String msg = "URL scheme in your app's "
                    + "manifest is not set up correctly. You should have a "
                    + "com.dropbox.client2.android.AuthActivity with the "
                    + "scheme: " + scheme;
            showToast(msg);
        }
    }

    /**
     * Returns null for a null entry; count is set only when the entry carries contents, and a
     * folder without them hides its count.
     */
    public static FileInfo toFileInfo(Entry entry) {
        // The date string is handed to FileUtils.parseDate; a folder with a contents list gets its
        // child count, otherwise the list view hides it.
        FileInfo fileInfo = null;
        if (entry != null) {
            fileInfo = new FileInfo();
            fileInfo.isCloudFile = true;
            fileInfo.fileName = entry.fileName();
            fileInfo.isDir = entry.isDir;
            fileInfo.filePath = entry.path;
            fileInfo.fileSize = entry.size;
            fileInfo.isDeleted = entry.isDeleted;
            fileInfo.modifiedDate = FileUtils.parseDate(entry.modified);
            if (entry.isDir) {
                if (entry.contents != null)
                    fileInfo.count = entry.contents.size();
                else
                    fileInfo.hideCount = true;
            }
            if (entry.contents != null)
                fileInfo.count = entry.contents.size();
            fileInfo.readOnly = entry.readOnly;
        }
        return fileInfo;
    }

    /**
     * Null means the path was never listed or stored; an empty list means it was listed and had no
     * children.
     */
    public static List<Entry> getCachedEntries(String path) {
        return entryCache.get(path);
    }

    /**
     * A path with no cached list is left alone, so this never creates a listing.
     */
    public static void addCachedEntry(String path, Entry entry) {
        List<Entry> l = entryCache.get(path);
        if (l != null)
            l.add(entry);
    }

    /**
     * Either branch leaves entries as the only list stored under path, replacing any earlier one.
     */
    public static void putCachedEntries(String path, List<Entry> entries) {
        if (entryCache.get(path) == null)
            entryCache.put(path, entries);
        else {
            entryCache.remove(path);
            entryCache.put(path, entries);
        }
    }

    /**
     * Returns false when authentication did not succeed, or when finishAuthentication throws
     * IllegalStateException, which is shown as a toast; only success saves the token and sets
     * linked.
     */
    public boolean finishLogin() {
        AndroidAuthSession session = api.getSession();
        if (session.authenticationSuccessful()) {
            try {
                // Mandatory call to complete the auth
                session.finishAuthentication();
                // Store it locally in our app for later use
                saveSession(session);
                setLinked(true);
                return true;
            } catch (IllegalStateException e) {
                showToast("Couldn't authenticate with Dropbox:"
                        + e.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * With check false this logs out and returns false. Otherwise an already linked session
     * returns true at once; an unlinked one starts OAuth2 authentication and returns false, since
     * the result arrives later through finishLogin. A failure to start is logged and shown as a
     * short toast.
     */
    public boolean login(boolean check) {
        if (!check) {
            logout();
            return false;
        } else if (api.getSession().isLinked()) {
            linked = true;
            return true;
        }
        try {
            AndroidAuthSession session = api.getSession();
            if (session != null)
                api.getSession().startOAuth2Authentication(DropboxHelper.context);
        } catch (Exception e) {
            Log.e("DropboxLogin", e.toString());
            Toast.makeText(DropboxHelper.context, DropboxHelper.context.getString(R.string.cloud_dropbox_login_fail), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * An exception while creating or starting the task is only logged, and the callback is not
     * called.
     */
    public void startDownload(final Context context, List<FileInfo> list, String destPath, final UploadCallback callback) {
        try {
            new DropboxDownloadTask(context, api, list, destPath, callback).execute();
        } catch (Exception e) {
            Log.e("DownLoadFile", e.toString());
        }
    }

    /**
     * Unlike startDownload, an exception while creating or starting the task reaches the caller.
     */
    public void startUpload(final Context context, List<FileInfo> list, String remoteFolderPath, final ResultCallback callback) {
        new DropboxUploadTask(context, api, remoteFolderPath, list, callback).execute();
    }

    /**
     * The callback runs before the cache update, so a caller reading the cache from inside it will
     * not yet see the new folder. The parent's listing gets the entry only if that parent was
     * already cached.
     */
    public void createFolder(final String path, final EntryCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Entry entry = api.createFolder(path);
                    FileInfo fileInfo = DropboxHelper.toFileInfo(entry);
                    callback.onResult(true, fileInfo);

                    //refresh cache contents;
                    String parent = entry.parentPath();
                    List<Entry> list = DropboxHelper.getCachedEntries(parent);
                    if (list != null) {
                        list.add(entry);
                        DropboxHelper.putCachedEntries(parent, list);
                    }
                } catch (DropboxException e) {
                    // A failed create reports false with a null FileInfo and leaves the cache
                    // untouched.
                    callback.onResult(false, null);
                    e.printStackTrace();
                }

            }
        }).start();

    }

    public void listDirectory(final String path, final ListCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A DropboxException or a null result still reaches the callback, with false and
                // an empty list.
                List<Entry> entries = new ArrayList<Entry>();
                List<FileInfo> list = new ArrayList<FileInfo>();
                boolean success = false;
                try {
                    // Fetches at most 1000 children with their contents; the listing is cached
                    // under the path asked for, the one the browser and deleteFiles use.
                    Entry entry = api.metadata(path, 1000, null, true, null);
                    if (entry == null || entry.contents == null)
                        success = false;
                    else {
                        // Stores the SDK's contents list itself, replacing any earlier listing for
                        // this path.
                        DropboxHelper.entryCache.put(path, entry.contents);
                        for (Entry sub : entry.contents) {
                            entries.add(sub);
                            FileInfo dfi = DropboxHelper.toFileInfo(sub);
                            if (dfi != null)
                                list.add(dfi);
                        }
                        success = true;
                    }
                } catch (DropboxException e) {
                    Log.e("DropboxgetDirChild", e.toString());
                }
                callback.onResult(success, list);
            }
        }).start();
    }

    /**
     * Files are deleted one at a time in list order; a DropboxException stops the loop and reports
     * false, leaving earlier deletions done on the server but still present in the cache.
     */
    public void deleteFiles(final String path, final List<FileInfo> files, final ResultCallback callback) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Entry> list = DropboxHelper.getCachedEntries(path);
                        // A folder never listed under this path has no cached entries to drop.
                        if (list == null) {
                            list = new ArrayList<Entry>();
                        }
                        List<Entry> delete = new ArrayList<Entry>();
                        for (int i = 0; i < files.size(); i++) {
                            String tmp = files.get(i).filePath;
                            api.delete(files.get(i).filePath);
                            // Cached entries match by exact path, so deleting /docs/a.txt drops
                            // the cached entry whose path is /docs/a.txt.
                            for (Entry entry : list) {
                                if (entry.path.equals(tmp)) {
                                    delete.add(entry);
                                }
                            }
                        }
                        // Writing back only when something matched keeps an empty list for a
                        // never-listed path from being cached as if that folder were empty.
                        if (delete.size() > 0) {
                            list.removeAll(delete);
                            DropboxHelper.entryCache.put(path, list);
                        }
                        callback.onResult(true);
                    } catch (DropboxException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                    }
                }
            }).start();

        } catch (Exception e) {
            Log.e("Dropboxdelete", e.toString());
        }
    }


}

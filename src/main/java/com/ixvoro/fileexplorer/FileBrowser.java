/*
 * Shows one folder's entries, or one media category's, in a list view, with an optional breadcrumb
 * bar, and keeps the list of checked files that the operation-bar actions read. Every navigation
 * or category change goes through refresh. It rebuilds the path bar, gathers entries from
 * FileCategoryHelper, DropboxHelper or the local disk, and passes them to showFiles, which sorts
 * them and swaps them into the adapter's backing list on the UI thread. Each action copies
 * selectedFiles before clearing the selection, so dialog and async callbacks work on that
 * snapshot. Completion callbacks re-run refresh on the UI thread.
 */
package com.ixvoro.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvoro.fileexplorer.adapter.PathAdapter;
import com.ixvoro.fileexplorer.cloud.dropbox.DropboxHelper;
import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.data.FileItemBinder;
import com.ixvoro.fileexplorer.data.NamedPath;
import com.ixvoro.fileexplorer.manager.FavoriteDbHelper;
import com.ixvoro.fileexplorer.manager.FileCategories;
import com.ixvoro.fileexplorer.manager.FileCategoryHelper;
import com.ixvoro.fileexplorer.manager.FileIconManager;
import com.ixvoro.fileexplorer.manager.FileOperation;
import com.ixvoro.fileexplorer.util.DialogUtils;
import com.ixvoro.fileexplorer.util.FileIntentUtils;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ixvoro.fileexplorer.util.Preferences;
import com.ouifd.wedgh.R;
import com.p7zip.ZipProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists one folder, local or in the cloud when its activity is a FileCloudActivity, keeps the
 * checked files and runs the operation bar's actions on them.
 */
public class FileBrowser implements FileOperation.OperationListener, ZipProcess.a_2 {
    /**
     * In Pick mode no checkbox click listener is attached to rows, and canShowCheckBox reports
     * false.
     */
    public enum BrowseMode {
        Normal, Pick
    }

    private final Activity activity;
    private final BrowseMode browseMode;
    /**
     * Fixed at construction from the activity's type: it routes listing, deleting and folder
     * creation to DropboxHelper, and it stops file taps from opening anything.
     */
    private final boolean cloud;
    /**
     * Upper bound for goUp and the first path-bar item; FileCloudActivity passes the empty string.
     */
    private final String rootPath;
    private String currentPath;
    /**
     * Backing list of the adapter, so it is only replaced inside the UI-thread runnable in
     * showFiles.
     */
    private final ArrayList<FileInfo> files = new ArrayList<FileInfo>();
    /**
     * Checked entries in the order they were checked. Lookups compare filePath, not identity, so
     * entries from an earlier listing still match the current rows.
     */
    private final ArrayList<FileInfo> selectedFiles = new ArrayList<FileInfo>();
    /**
     * Shared with pathAdapter, so updatePathBar refills it in place instead of replacing it.
     */
    private final ArrayList<NamedPath> pathItems = new ArrayList<NamedPath>();
    private final PathAdapter pathAdapter;
    private final LinearLayout pathBar;
    private final ArrayAdapter<FileInfo> adapter;
    private final FileIconManager iconManager = new FileIconManager();
    private final FileOperation fileOperation = new FileOperation(this);
    /**
     * Only showCategory assigns this; while it is non-null, refresh lists the category instead of
     * currentPath.
     */
    private FileCategories.CategoryType category;

    public FileBrowser(Activity activity, ListView listView, LinearLayout pathBar, String rootPath, BrowseMode mode) {
        this.activity = activity;
        this.browseMode = mode;
        this.cloud = activity instanceof FileCloudActivity;
        this.rootPath = rootPath;
        this.currentPath = rootPath;
        this.pathBar = pathBar;
        this.pathAdapter = new PathAdapter(activity, pathItems);
        adapter = new ArrayAdapter<FileInfo>(activity, R.layout.file_browser_item, files) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled, so a layout is inflated only when the list view hands back no
                // old view.
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.file_browser_item, parent, false);
                }
                // Binding runs for every row, recycled or new, so each row is redrawn from the
                // entry at this position.
                FileItemBinder.bindFileItem(FileBrowser.this.activity, view, getItem(position), iconManager, FileBrowser.this);
                // The checkbox listener is attached only outside Pick mode.
                if (browseMode != BrowseMode.Pick) {
                    view.findViewById(R.id.file_checkbox).setOnClickListener(
                            new FileItemBinder.FileItemClickListener(FileBrowser.this.activity, FileBrowser.this));
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes files directly because files is the adapter's own list.
                openItem(files.get(position));
            }
        });
        refresh();
    }

    /**
     * Folders open by navigating in both local and cloud mode. Local files open through an intent
     * and are then added to the recent list; cloud files do nothing on a tap.
     */
    private void openItem(FileInfo info) {
        if (info.isDir) {
            navigateTo(info.filePath);
        } else if (!cloud) {
            FileIntentUtils.openFile(activity, info.filePath);
            fileOperation.addToRecent(info);
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Clears the selection first, because checked entries belong to the folder being left.
     */
    public void navigateTo(String path) {
        currentPath = path;
        clearSelection();
        refresh();
    }

    /**
     * Goes up one folder; false at the root.
     */
    public boolean goUp() {
        // Plain string equality with rootPath decides when there is nothing above.
        if (currentPath.equals(rootPath)) {
            return false;
        }
        navigateTo(FileUtils.getParentPath(currentPath));
        return true;
    }

    /**
     * Lists the media store's files of one kind instead of a folder.
     */
    public void showCategory(FileCategories.CategoryType type) {
        category = type;
        clearSelection();
        refresh();
    }

    public void refresh() {
        // The path bar is rebuilt first, even when a category is listed.
        updatePathBar();
        if (category != null) {
            showFiles(new FileCategoryHelper(activity).getFiles(category));
            return;
        }
        if (cloud) {
            // Listing is asynchronous; showFiles moves the swap onto the UI thread, so the
            // callback's thread does not matter.
            DropboxHelper.getInstance(activity).listDirectory(currentPath, new DropboxHelper.ListCallback() {
                @Override
                public void onResult(boolean success, final List<FileInfo> result) {
                    showFiles(result);
                }
            });
            return;
        }
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        // listFiles returns null when the path is not a readable directory, which leaves the list
        // empty.
        File[] children = new File(currentPath).listFiles();
        if (children != null) {
            boolean showHidden = Preferences.getInstance().isShowHiddenFiles();
            for (File child : children) {
                FileInfo info = FileUtils.getFileInfo(child, null, showHidden);
                // An entry is kept only when getFileInfo returns a value, which depends on the
                // hidden-file setting, and isNormalFile accepts its path.
                if (info != null && FileUtils.isNormalFile(child.getPath())) {
                    list.add(info);
                }
            }
        }
        showFiles(list);
    }

    private void showFiles(final List<FileInfo> list) {
        // Sorts on the calling thread: folders before files, then by name ignoring case. For
        // example, folder "b" comes before "A.txt", and "a.txt" comes before "B.txt".
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                if (a.isDir != b.isDir) {
                    return a.isDir ? -1 : 1;
                }
                return a.fileName.compareToIgnoreCase(b.fileName);
            }
        });
        // The adapter's list must change on the UI thread, and the cloud callback may arrive on
        // another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                files.clear();
                files.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * One path-bar item per folder from the root to the current one; tapping one goes there.
     */
    private void updatePathBar() {
        // Walks up from currentPath and inserts each level at the front, so the list runs from the
        // root down to the current folder. The root's item gets an empty name.
        pathItems.clear();
        String path = currentPath;
        while (true) {
            NamedPath item = new NamedPath();
            item.setPath(path);
            item.setName(path.equals(rootPath) ? "" : FileUtils.getNameFromPath(path));
            pathItems.add(0, item);
            // Stops at the root, or after adding a path that does not start with rootPath; a path
            // outside the root therefore yields a single item.
            if (path.equals(rootPath) || !path.startsWith(rootPath)) {
                break;
            }
            path = FileUtils.getParentPath(path);
        }
        // The category browser passes no bar; the items are still computed.
        if (pathBar == null) {
            return;
        }
        pathBar.removeAllViews();
        for (int i = 0; i < pathAdapter.getCount(); i++) {
            // Each listener captures its own final item, so a tap navigates to that item's path.
            final NamedPath item = pathAdapter.getItemAt(i);
            View view = pathAdapter.getView(i, null, pathBar);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateTo(item.getPath());
                }
            });
            pathBar.addView(view);
        }
    }

    public boolean shouldSyncSelection() {
        return true;
    }

    /**
     * Linear scan comparing paths, so the cost grows with the number of checked files.
     */
    public boolean isFileSelected(String path) {
        for (FileInfo info : selectedFiles) {
            if (info.filePath.equals(path)) {
                return true;
            }
        }
        return false;
    }

    public BrowseMode getBrowseMode() {
        return browseMode;
    }

    public boolean canShowCheckBox() {
        return browseMode != BrowseMode.Pick;
    }

    public ArrayList<FileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Follows the entry's own selected flag. When set, the entry is appended with no duplicate
     * check; when clear, every entry with the same path is removed. The loop runs backwards so
     * that removing an item does not skip its neighbour. Always returns true.
     */
    public boolean onFileChecked(FileInfo fileInfo, View view) {
        if (fileInfo.selected) {
            selectedFiles.add(fileInfo);
        } else {
            for (int i = selectedFiles.size() - 1; i >= 0; i--) {
                if (selectedFiles.get(i).filePath.equals(fileInfo.filePath)) {
                    selectedFiles.remove(i);
                }
            }
        }
        return true;
    }

    private void clearSelection() {
        selectedFiles.clear();
        // Also hides the operation bar when the host is a FileExplorerTabActivity, which includes
        // FileCloudActivity as a subclass.
        if (activity instanceof FileExplorerTabActivity) {
            ((FileExplorerTabActivity) activity).hideOperationBar();
        }
    }

    /**
     * 19 downloads the selected cloud files to the SD card, 20 uploads the selected local files to
     * the cloud's root, signing in first.
     */
    public void onOperation(int operation) {
        // Snapshot taken before clearSelection empties the live list.
        ArrayList<FileInfo> list = new ArrayList<FileInfo>(selectedFiles);
        DropboxHelper helper = DropboxHelper.getInstance(activity);
        if (operation == 19) {
            // Downloads go to a "Dropbox" folder under external storage. mkdirs' result is
            // ignored, so an existing folder is fine.
            File dir = new File(Environment.getExternalStorageDirectory(), "Dropbox");
            dir.mkdirs();
            helper.startDownload(activity, list, dir.getPath(), null);
        } else if (operation == 20) {
            helper.finishLogin();
            // If login(true) returns false, the method returns early, and the selection and
            // operation bar stay as they were.
            if (!helper.login(true)) {
                return;
            }
            helper.startUpload(activity, list, "", null);
        }
        // Any other operation code only clears the selection and redraws the rows.
        clearSelection();
        adapter.notifyDataSetChanged();
    }

    public void deleteSelected() {
        // Snapshot for the dialog callback, since onOk runs after the user answers.
        final ArrayList<FileInfo> list = new ArrayList<FileInfo>(selectedFiles);
        DialogUtils.showCommonDialog(activity, activity.getString(R.string.operation_delete_confirm_message),
                activity.getString(R.string.operation_delete_str), R.drawable.dialog_delete,
                new DialogUtils.DialogButtonCallback() {
                    @Override
                    public void onOk() {
                        // The selection is cleared before deletion starts. The refresh after the
                        // callback runs whether or not deletion succeeded.
                        clearSelection();
                        if (cloud) {
                            DropboxHelper.getInstance(activity).deleteFiles(currentPath, list, new DropboxHelper.ResultCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    refreshOnUiThread();
                                }
                            });
                        } else {
                            fileOperation.deleteFiles(activity, list, new FileOperation.OperationCallback() {
                                @Override
                                public void onResult(boolean succeed) {
                                    refreshOnUiThread();
                                }
                            });
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    public void renameSelected() {
        if (selectedFiles.isEmpty()) {
            return;
        }
        // Only the first checked entry is renamed; its current name pre-fills the dialog.
        final FileInfo info = selectedFiles.get(0);
        DialogUtils.showTextInputDialog(activity, activity.getString(R.string.rename), activity.getString(R.string.ok),
                info.fileName, R.drawable.enmu_rename, new DialogUtils.TextInputCallback() {
                    @Override
                    public void onConfirm(String value) {
                        fileOperation.renameFile(info, value);
                        clearSelection();
                        // refresh runs right after renameFile returns, on the dialog callback's
                        // thread.
                        refresh();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    public void createFolder() {
        DialogUtils.showTextInputDialog(activity, activity.getString(R.string.operation_create_folder),
                activity.getString(R.string.ok), null, R.drawable.enmu_new, new DialogUtils.TextInputCallback() {
                    @Override
                    public void onConfirm(String value) {
                        if (cloud) {
                            // The cloud path is joined with makePath and created asynchronously,
                            // with a UI-thread refresh afterwards. The local folder is created and
                            // then listed again synchronously.
                            DropboxHelper.getInstance(activity).createFolder(FileUtils.makePath(currentPath, value),
                                    new DropboxHelper.EntryCallback() {
                                        @Override
                                        public void onResult(boolean success, FileInfo result) {
                                            refreshOnUiThread();
                                        }
                                    });
                            return;
                        }
                        fileOperation.createFolder(currentPath, value);
                        refresh();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * A symbolic link to the first selected file, in the current folder.
     */
    public void createLink() {
        if (selectedFiles.isEmpty()) {
            return;
        }
        FileInfo info = selectedFiles.get(0);
        try {
            // The link is named after the file plus " link" in the current folder and points at
            // the file's full path.
            java.nio.file.Files.createSymbolicLink(new File(currentPath, info.fileName + " link").toPath(),
                    new File(info.filePath).toPath());
        } catch (Exception e) {
            // Any failure, such as an existing name, is shown as a toast with the exception text.
            // The selection is cleared either way.
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
        }
        clearSelection();
        refresh();
    }

    public void shareSelected() {
        Intent intent = FileIntentUtils.createShareIntent(selectedFiles);
        // A null intent means no chooser is shown; the selection is still cleared.
        if (intent != null) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.sharefile)));
        }
        clearSelection();
        adapter.notifyDataSetChanged();
    }

    public void addToFavorite() {
        for (FileInfo info : selectedFiles) {
            // Each checked entry is stored by its name and full path.
            FavoriteDbHelper.getInstance().addFavorite(info.fileName, info.filePath);
        }
        clearSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * A launcher shortcut that opens the first selected file or folder.
     */
    public void createShortcut() {
        if (selectedFiles.isEmpty()) {
            return;
        }
        FileInfo info = selectedFiles.get(0);
        // The launcher opens the file with an ACTION_VIEW intent on its file URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(new File(info.filePath)));
        // The shortcut id is the file path, so each path has exactly one id.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(activity, info.filePath)
                .setShortLabel(info.fileName)
                .setIcon(Icon.createWithResource(activity, info.isDir ? R.drawable.folder : FileIconManager.getIconResource(FileUtils.getExtension(info.fileName))))
                .setIntent(intent)
                .build();
        // The pin request is only sent; no result callback is given, and the selection is cleared
        // right away.
        activity.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
        clearSelection();
        adapter.notifyDataSetChanged();
    }

    public void compressSelected() {
        ArrayList<String> paths = new ArrayList<String>();
        for (FileInfo info : selectedFiles) {
            paths.add(info.filePath);
        }
        // A single checked file gives its base name, otherwise the current folder's name is used.
        // For example, "photo.jpg" alone gives "photo.zip".
        String name = selectedFiles.size() == 1 ? FileUtils.getNameWithoutExtension(selectedFiles.get(0).fileName) : FileUtils.getNameFromPath(currentPath);
        String target = FileUtils.makePath(currentPath, name + ".zip");
        // Finds a free target name: "photo.zip" exists, so "photo 1.zip" is tried, then "photo
        // 2.zip", and so on until a name does not exist.
        for (int i = 1; new File(target).exists(); i++) {
            target = FileUtils.makePath(currentPath, name + " " + i + ".zip");
        }
        clearSelection();
        // Zipping runs through fileOperation with this browser passed in; completion reaches
        // refreshOnUiThread.
        fileOperation.zipFiles(paths, target, this);
    }

    public void decompressSelected() {
        // The first checked entry is taken as the archive and extracted into the current folder.
        FileInfo archive = selectedFiles.get(0);
        clearSelection();
        fileOperation.zipFile(archive.filePath, currentPath, this);
    }

    @Override
    public void a(boolean success) {
        refreshOnUiThread();
    }

    /**
     * Used by every callback that may arrive off the UI thread, because refresh touches views.
     */
    private void refreshOnUiThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onOperationDone(int operation, boolean succeed) {
        refreshOnUiThread();
    }

    @Override
    public void onTaskFinished() {
        refreshOnUiThread();
    }

    @Override
    public void scanPath(String path) {
        // Forwards the path to FileUtils.scanFile with the activity as context.
        FileUtils.scanFile(activity, path);
    }

    public FileOperation getFileOperation() {
        return fileOperation;
    }
}

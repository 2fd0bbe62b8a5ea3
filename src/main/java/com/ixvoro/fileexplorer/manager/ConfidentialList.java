/*
 * Lists the contents of the secret directory, showing the original names while tracking the
 * on-disk names. realPath is the on-disk location under SecretFileManager's secret dir, and
 * displayPath is the matching path of original names. enterFolder, goUp and navigateToLevel move
 * both paths together, reload the items and report displayPath to the path listener. The context
 * menu either restores an item out of the secret store or deletes it after confirmation, and both
 * routes end in removeItem.
 */
package com.ixvoro.fileexplorer.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talmetec.ChannelHelper;
import com.ixvoro.fileexplorer.adapter.ConfidentialFileAdapter;
import com.ixvoro.fileexplorer.data.ConfidentialItem;
import com.ixvoro.fileexplorer.util.DialogUtils;
import com.ixvoro.fileexplorer.util.FileIntentUtils;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ouifd.wedgh.R;

import java.io.File;
import java.util.ArrayList;

public class ConfidentialList implements ConfidentialDatabase.OnChangeListener {
    public interface PathChangeListener {
        public void onPathChanged(String path);
    }

    /**
     * Both paths start at "", the root of the secret directory, and handleBackPressed treats an
     * empty realPath as being at the root.
     */
    private String displayPath = "";
    private String realPath = "";
    private ArrayAdapter<ConfidentialItem> adapter;
    private ArrayList<ConfidentialItem> items = new ArrayList<ConfidentialItem>();
    private Context context;
    private ListView listView;
    private ConfidentialDatabase.OnChangeListener changeListener;
    private PathChangeListener pathListener;

    public ConfidentialList(Context context, ListView listView,
                            ConfidentialDatabase.OnChangeListener confidentialListener,
                            FileIconManager fileIconManager) {
        this.context = context;
        adapter = new ConfidentialFileAdapter(context, R.layout.confidential_item, items,
                fileIconManager);
        setupListView(listView);
        changeListener = confidentialListener;
        // Registers this list as SecretFileManager's listener, so any secret change reloads the
        // current folder.
        SecretFileManager.getInstance().setListener(new SecretFileManager.OnSecretChangedListener() {
            @Override
            public void onChanged() {
                reload();
            }
        });
    }

    private void setupListView(ListView listView) {
        this.listView = listView;
        this.listView.setAdapter(adapter);
        this.listView.setLongClickable(true);
        this.listView.setOnCreateContextMenuListener(contextMenuListener);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(parent, view, position, id);
            }
        });
    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(0, 120, 0, R.string.operation_unsecret).setOnMenuItemClickListener(menuItemListener);
            menu.add(0, 122, 0, R.string.operation_delete).setOnMenuItemClickListener(menuItemListener);
        }
    };

    private MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            int position = -1;
            if (menuInfo != null) {
                position = menuInfo.position;
            }

            switch (id) {
                // Unsecret (120) restores the file before removing it, while delete (122) removes
                // it without restoring and only after the user confirms. When the menu info is
                // missing, position stays -1 and nothing happens.
                case 120:
                    if (position != -1) {
                        ChannelHelper.recordEvent(context, 10097);
                        deleteItem(position);
                    }
                    break;
                case 121:
                    break;
                case 122:
                    if (position != -1) {
                        ChannelHelper.recordEvent(context, 10098);
                        final int index = position;
                        DialogUtils.showCommonDialog(context, context
                                        .getString(R.string.operation_delete_confirm_message),
                                context.getString(R.string.operation_delete_str),
                                R.drawable.dialog_delete, new DialogUtils.DialogButtonCallback() {
                                    @Override
                                    public void onOk() {
                                        // index is copied into a final local so the dialog
                                        // callback can still use it after the menu handler
                                        // returns.
                                        removeItem(index, false);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Removes the entry from items, deletes both the stored file and its ".info" sibling that
     * holds the original name, then notifies the adapter and the change listener.
     */
    private void removeItem(int position, boolean needUnsecret) {
        if (position < 0 || position > items.size()) {
            return;
        }
        ConfidentialItem item = items.get(position);
        // restoreFile runs before the secret copy is removed. When it fails or throws, the secret
        // copy and its row stay.
        if (needUnsecret) {
            try {
                if ("".equals(SecretFileManager.getInstance().restoreFile(item.info.filePath))) {
                    return;
                }
            } catch (Exception ex) {
                return;
            }
        }
        items.remove(position);
        deleteRecursive(item.info.filePath);
        deleteRecursive(item.info.filePath + ".info");
        adapter.notifyDataSetChanged();
        changeListener.onConfidentialChanged();
    }

    /**
     * Children rejected by FileUtils.isNormalFile are neither recursed into nor deleted, and
     * File.delete fails on a directory that is not empty, so such a folder stays on disk.
     */
    private void deleteRecursive(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (FileUtils.isNormalFile(child.getAbsolutePath())) {
                    deleteRecursive(child.getPath());
                }
            }
        }
        file.delete();
    }

    private void deleteItem(int position) {
        removeItem(position, true);
    }

    /**
     * The item already holds both paths, joined to the current ones in reload, so entering is a
     * plain assignment. pathListener must be set before any navigation, or the call on it throws
     * NullPointerException.
     */
    private void enterFolder(ConfidentialItem item) {
        displayPath = item.displayPath;
        realPath = item.realPath;
        reload();
        pathListener.onPathChanged(displayPath);
    }

    /**
     * Each path loses its last segment through FileUtils.getParentPath.
     */
    private void goUp() {
        displayPath = FileUtils.getParentPath(displayPath);
        realPath = FileUtils.getParentPath(realPath);
        reload();
        pathListener.onPathChanged(displayPath);
    }

    public ArrayAdapter<ConfidentialItem> getAdapter() {
        return adapter;
    }

    public void openItem(AdapterView<?> parent, View view, int position, long id) {
        ConfidentialItem item = items.get(position);
        if (item.info.isDir) {
            enterFolder(item);
            return;
        }
        try {
            // Files open through a temporary path returned by SecretFileManager; when no app can
            // view the file, the failure is only logged.
            String tmpPath = SecretFileManager.getInstance().openTempFile(item.info.filePath);
            FileIntentUtils.openFile(context, tmpPath);
        } catch (ActivityNotFoundException e) {
            Log.e("ConfidentialList", "fail to view file: " + e.toString());
        }
    }

    public void setPathListener(PathChangeListener listener) {
        this.pathListener = listener;
    }

    /**
     * Becoming visible resets both paths to the root without reloading, so the caller must reload
     * separately.
     */
    public void setVisible(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            realPath = "";
            displayPath = "";
        }
    }

    /**
     * Keeps the first level - 1 segments of both paths. For realPath "/a/b" and level 2, the loop
     * finds the "/" at index 2, which leaves "/a". Level 1 skips the loop and cuts both paths to
     * "", the root. For level 2 on "/a", indexOf returns -1 and the method returns false without
     * changing anything.
     */
    public boolean navigateToLevel(int level) {
        int start = 0;
        int end = 0;
        for (int i = 0; i < level - 1; i++) {
            start = realPath.indexOf("/", start + 1);
            end = displayPath.indexOf("/", end + 1);
        }
        if (start == -1 || end == -1) {
            return false;
        }
        realPath = realPath.substring(0, start);
        displayPath = displayPath.substring(0, end);
        reload();
        pathListener.onPathChanged(displayPath);
        return true;
    }

    /**
     * Rebuilds items from the directory named by realPath under the secret dir, skipping hidden
     * entries, entries rejected by FileUtils.isNormalFile, and the ".info" name files. Each item's
     * name comes from the original path recorded for the stored file. realName and dispName append
     * the stored name and the original name to the current paths.
     */
    public void reload() {
        items.clear();
        String path = FileUtils.makePath(SecretFileManager.getSecretDir(), realPath);
        File dir = new File(path);
        if (dir.exists()) {
            for (File child : dir.listFiles()) {
                if (child.isHidden() || !FileUtils.isNormalFile(child.getAbsolutePath())) {
                    continue;
                }
                // ".info" files hold the original names of the secret files
                if (child.getName().endsWith(".info")) {
                    continue;
                }
                String originPath = SecretFileManager.getInstance()
                        .readOriginalName(child.getPath());
                String name = FileUtils.getNameFromPath(originPath);
                String realName = FileUtils.makePath(realPath, child.getName());
                String dispName = FileUtils.makePath(displayPath, name);
                ConfidentialItem item = new ConfidentialItem(0, name, child
                        .getPath(), realName, dispName);
                item.info = FileUtils.getFileInfo(item.path);
                items.add(item);
            }
            adapter.notifyDataSetChanged();
            changeListener.onConfidentialChanged();
        }
    }

    public void refresh() {
        reload();
    }

    public long getCount() {
        return items.size();
    }

    /**
     * Back is consumed only while the list is visible and below the root; in that case it moves up
     * one level.
     */
    public boolean handleBackPressed() {
        boolean consumed = false;
        if (listView.getVisibility() == View.VISIBLE) {
            if (!realPath.equals("")) {
                goUp();
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Reloads and then forwards, so the outer listener also hears about changes signalled from the
     * database side.
     */
    @Override
    public void onConfidentialChanged() {
        reload();
        changeListener.onConfidentialChanged();
    }
}

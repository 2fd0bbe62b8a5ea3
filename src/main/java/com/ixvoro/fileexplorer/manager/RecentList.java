/*
 * Keeps up to 50 recent paths, newest first, as FileEntry items shown in a ListView through
 * FavoriteFileAdapter, with tap-to-open and a long-press Remove action. Items load from and save
 * to AppDataManager. Each change through addRecent or removeItem refreshes the adapter, notifies
 * the RecentChangeListener and saves the whole list. A static instance lets code without a
 * reference, such as FileOperation.addToRecent, record paths; it stays null until setInstance is
 * called.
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
import android.widget.Toast;

import com.ixvoro.fileexplorer.FileExplorerTabActivity;
import com.ixvoro.fileexplorer.FileViewActivity;
import com.ixvoro.fileexplorer.adapter.FavoriteFileAdapter;
import com.ixvoro.fileexplorer.data.FileEntry;
import com.ixvoro.fileexplorer.util.FileIntentUtils;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ouifd.wedgh.R;

import java.io.File;
import java.util.ArrayList;

public class RecentList {
    static RecentList instance = null;
    private ArrayAdapter<FileEntry> adapter;
    private Context context;
    /**
     * Handles only item id 100, the Remove entry added in bindListView. Position falls back to -1
     * when the menu carries no adapter info; then nothing is removed, but the click still counts
     * as handled.
     */
    private MenuItem.OnMenuItemClickListener contextMenuListener = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem m) {
            int position;
            int id = m.getItemId();
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) m.getMenuInfo();
            if (menuInfo != null) {
                position = menuInfo.position;
            } else {
                position = -1;
            }
            switch (id) {
                case 100:
                    if (position != -1) {
                        RecentList.this.removeItem(position);
                    }
                    return true;
                default:
                    return false;
            }
        }
    };
    /**
     * Backs the adapter; always changed in place, never reassigned, and ordered newest first.
     */
    private ArrayList<FileEntry> items = new ArrayList<FileEntry>();
    private RecentDatabase.RecentChangeListener listener;
    private ListView listView;

    public RecentList(Context context, ListView view, RecentDatabase.RecentChangeListener listener, FileIconManager iconManager) {
        this.context = context;
        this.adapter = new FavoriteFileAdapter(context, R.layout.recent_item, this.items, iconManager);
        bindListView(view);
        this.listener = listener;
    }

    /**
     * Also used by openItem when a file has vanished; saving after each removal keeps the stored
     * recents in step with the list.
     */
    private void removeItem(int index) {
        this.items.remove(index);
        this.adapter.notifyDataSetChanged();
        this.listener.onRecentChanged();
        save();
    }

    private void bindListView(ListView view) {
        this.listView = view;
        this.listView.setAdapter(this.adapter);
        this.listView.setLongClickable(true);
        this.listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, 100, 0, R.string.operation_remove).setOnMenuItemClickListener(contextMenuListener);
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentList.this.openItem(parent, view, position, id);
            }
        });
    }

    /**
     * The latest registration wins and replaces any earlier instance.
     */
    public static void setInstance(RecentList mInstance) {
        instance = mInstance;
    }

    public static RecentList getInstance() {
        return instance;
    }

    public ArrayAdapter<FileEntry> getAdapter() {
        return this.adapter;
    }

    /**
     * Directories open in the SD card tab, which needs context to be a FileExplorerTabActivity.
     * Existing files are opened and moved to the front through addRecent, while a missing file is
     * removed and a toast shown. When no app can open the file, the error is only logged.
     */
    public void openItem(AdapterView<?> adapterView, View seletedView, int selection, long seletedId) {
        FileEntry itemEntry = this.items.get(selection);
        if (itemEntry.info.isDir) {
            FileExplorerTabActivity tabActivity = (FileExplorerTabActivity) this.context;
            ((FileViewActivity) tabActivity.getTab(FileUtils.SDCARD_TAB)).navigateTo(itemEntry.path);
            tabActivity.showTab(FileUtils.SDCARD_TAB);
            return;
        }
        try {
            if (new File(itemEntry.info.filePath).exists()) {
                FileIntentUtils.openFile(this.context, itemEntry.info.filePath);
                addRecent(itemEntry.info.filePath);
                return;
            }
            removeItem(selection);
            Toast.makeText(this.context, R.string.file_unexists, Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException e) {
            Log.e("RecentList", "fail to view file: " + e.toString());
        }
    }

    /**
     * An existing entry with the same path is removed first, so each path appears only once. The
     * new entry then goes to the front, the oldest past 50 is dropped, listeners are told, and the
     * list is saved.
     */
    public void addRecent(String path) {
        // Path match is exact and case-sensitive. Only the first match is removed, which is enough
        // while each path appears once.
        int i = 0;
        while (i < this.items.size()) {
            FileEntry entry = this.items.get(i);
            if (!entry.path.equals(path)) {
                i++;
            } else {
                this.items.remove(i);
                break;
            }
        }
        FileEntry itemEntry = new FileEntry(0L, FileUtils.getNameFromPath(path), path);
        this.items.add(0, itemEntry);
        // Each call adds one entry, so the list holds at most 51 here; with 50 items the new one
        // makes 51 and index 50, the oldest, is dropped.
        if (this.items.size() > 50) {
            this.items.remove(50);
        }
        this.adapter.notifyDataSetChanged();
        this.listener.onRecentChanged();
        save();
    }

    public void setListVisible(boolean value) {
        this.listView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Skipped when the SD card is not ready, so entries are not lost just because storage is
     * unavailable. Walks backwards so a removal does not shift items still to be checked. Does not
     * save; the stored list changes on the next save.
     */
    public void removeMissing() {
        if (FileUtils.isSdCardReady()) {
            for (int i = this.items.size() - 1; i >= 0; i--) {
                if (!new File(this.items.get(i).path).exists()) {
                    this.items.remove(i);
                }
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the in-memory list with the stored one, then drops paths that no longer exist when
     * the card is ready.
     */
    public void load() {
        this.items.clear();
        ArrayList<FileEntry> list = AppDataManager.getInstance().getRecentFiles(this.context);
        this.items.addAll(list);
        removeMissing();
    }

    public long getCount() {
        return this.items.size();
    }

    /**
     * Writes the full item list; addRecent and removeItem call it after every change.
     */
    public void save() {
        AppDataManager.getInstance().saveRecentFiles(this.context, this.items);
    }
}

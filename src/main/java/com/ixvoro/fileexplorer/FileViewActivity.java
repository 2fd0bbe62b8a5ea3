/*
 * Shows external storage in a FileBrowser and keeps it current. The constructor registers on
 * EventBus, so a MoveEvent naming the shown folder as source or target reloads it, and onDestroy
 * must be called to unregister. The secret button moves the selection into the secret folder once
 * the activity grants access.
 */
package com.ixvoro.fileexplorer;

import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.data.MoveEvent;
import com.ouifd.wedgh.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The SD card tab of FileExplorerTabActivity: a browser over the external storage, which reloads
 * when a move touches its folder.
 */
public class FileViewActivity {
    private final FileBrowser browser;

    public FileViewActivity(final FileExplorerTabActivity activity, View root) {
        browser = new FileBrowser(activity, (ListView) root.findViewById(R.id.file_list),
                (LinearLayout) root.findViewById(R.id.path_bar),
                Environment.getExternalStorageDirectory().getAbsolutePath(), FileBrowser.BrowseMode.Normal);
        EventBus.getDefault().register(this);
        activity.findViewById(R.id.secret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is copied now because the Runnable runs only after access is
                // granted, when the browser's selection may already differ.
                final ArrayList<FileInfo> files = new ArrayList<FileInfo>(browser.getSelectedFiles());
                activity.requestSecretAccess(new Runnable() {
                    @Override
                    public void run() {
                        browser.getFileOperation().moveFilesToSecret(activity, files);
                        // Reopening the current path reloads the listing, so the moved files leave
                        // it.
                        browser.navigateTo(browser.getCurrentPath());
                    }
                });
            }
        });
    }

    public FileBrowser getBrowser() {
        return browser;
    }

    public void navigateTo(String path) {
        browser.navigateTo(path);
    }

    public boolean onBackPressed() {
        return browser.goUp();
    }

    /**
     * EventBus calls this on the main thread, found by its name, for each posted MoveEvent; either
     * end of a move changes this folder's contents.
     */
    public void onEventMainThread(MoveEvent event) {
        String path = browser.getCurrentPath();
        if (path.equals(event.sourceParent) || path.equals(event.target)) {
            browser.refresh();
        }
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }
}

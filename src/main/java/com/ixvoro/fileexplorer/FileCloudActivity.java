/*
 * Reuses the tab activity's layout and operation bar but hides the tab bar and home tab, leaving
 * one FileBrowser rooted at the empty path; because the host is this class, that browser lists
 * Dropbox. Each resume finishes any pending sign-in and refreshes only when login(true) succeeds.
 * Back walks up folders before closing, and the menu's single item calls login(false) and then
 * closes the screen.
 */
package com.ixvoro.fileexplorer;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvoro.fileexplorer.cloud.dropbox.DropboxHelper;
import com.ouifd.wedgh.R;

/**
 * The Dropbox screen: a FileExplorerTabActivity showing one cloud browser, which signs in when
 * not linked.
 */
public class FileCloudActivity extends FileExplorerTabActivity {
    private FileBrowser browser;

    @Override
    protected void createTabs() {
        findViewById(R.id.tab_bar).setVisibility(View.GONE);
        findViewById(R.id.home_tab).setVisibility(View.GONE);
        browser = new FileBrowser(this, (ListView) findViewById(R.id.file_list),
                (LinearLayout) findViewById(R.id.path_bar), "", FileBrowser.BrowseMode.Normal);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DropboxHelper helper = DropboxHelper.getInstance(this);
        helper.finishLogin();
        if (helper.login(true)) {
            browser.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        if (!browser.goUp()) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.cloud_sign_out);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item ends up here, since only one is added.
        DropboxHelper.getInstance(this).login(false);
        finish();
        return true;
    }
}

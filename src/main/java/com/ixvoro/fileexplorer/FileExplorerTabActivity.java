package com.ixvoro.fileexplorer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvoro.fileexplorer.manager.ActivityRegistry;
import com.ixvoro.fileexplorer.manager.FavoriteDbHelper;
import com.ixvoro.fileexplorer.manager.SecretFileManager;
import com.ixvoro.fileexplorer.setup.UpgradeInitializer;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ixvoro.fileexplorer.util.Preferences;
import com.talmetec.ChannelHelper;
import com.ouifd.wedgh.R;

/**
 * The start: the home and SD card tabs as views of this one activity, and the operation bar that
 * FileItemBinder wires. The first one created also starts the app-wide parts.
 */
public class FileExplorerTabActivity extends Activity implements FavoriteDbHelper.ChangeListener {
    public static final int HOME_TAB = 0;

    private LinearLayout operationBar;
    private View[] tabViews;
    private FileViewActivity sdCardTab;
    private int currentTab = HOME_TAB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.getInstance().registerActivity(getClass().getSimpleName(), this);
        if (FavoriteDbHelper.getInstance() == null) {
            Preferences.init(this);
            ChannelHelper.initAnalytics(getApplicationContext());
            UpgradeInitializer.init(getApplication());
            new FavoriteDbHelper(getApplicationContext(), this);
            SecretFileManager.getInstance().init(getApplicationContext());
        }
        setContentView(R.layout.activity_main);
        operationBar = (LinearLayout) findViewById(R.id.operation_bar);
        createTabs();
    }

    /**
     * Builds the tabs; FileCloudActivity shows its cloud browser instead.
     */
    protected void createTabs() {
        tabViews = new View[]{findViewById(R.id.home_tab), findViewById(R.id.sdcard_tab)};
        sdCardTab = new FileViewActivity(this, tabViews[FileUtils.SDCARD_TAB]);
        findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(HOME_TAB);
            }
        });
        findViewById(R.id.tab_sdcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(FileUtils.SDCARD_TAB);
            }
        });
        showTab(HOME_TAB);
    }

    /**
     * The tab's part: the home tab's view, or the SD card tab's FileViewActivity.
     */
    public Object getTab(int index) {
        return index == FileUtils.SDCARD_TAB ? sdCardTab : tabViews[index];
    }

    public void showTab(int index) {
        currentTab = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        hideOperationBar();
    }

    public LinearLayout getOperationBar() {
        return operationBar;
    }

    /**
     * Upload shows for local files, download for cloud files.
     */
    public void showOperationBar(boolean inCloud) {
        operationBar.setVisibility(View.VISIBLE);
        operationBar.findViewById(R.id.upload).setVisibility(inCloud ? View.GONE : View.VISIBLE);
        operationBar.findViewById(R.id.download).setVisibility(inCloud ? View.VISIBLE : View.GONE);
    }

    public void hideOperationBar() {
        operationBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (currentTab == FileUtils.SDCARD_TAB && sdCardTab.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onChanged() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelHelper.onResume(this);
        if (sdCardTab != null) {
            sdCardTab.navigateTo(sdCardTab.getBrowser().getCurrentPath());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelHelper.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (sdCardTab != null) {
            sdCardTab.onDestroy();
        }
        super.onDestroy();
    }
}

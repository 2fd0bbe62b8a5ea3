/*
 * Hosts the home and SD card tabs as views inside one layout and switches them by visibility, next
 * to a shared operation bar that browsers show and hide. onCreate runs app-wide setup only while
 * FavoriteDbHelper has no instance, then calls createTabs, which subclasses may override. The home
 * tab swaps between the category grid and exactly one list (recent, favorites, apps, category
 * files or the secret list) through showHomeList, which also hides the operation bar. Back lets
 * the SD card tab or the secret list handle it first, then returns from a list to the grid, and
 * only then closes the activity.
 */
package com.ixvoro.fileexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvoro.fileexplorer.adapter.CategoryAdapter;
import com.ixvoro.fileexplorer.adapter.FileBrowserAdapter;
import com.ixvoro.fileexplorer.adapter.MenuAdapter;
import com.ixvoro.fileexplorer.adapter.PathAdapter;
import com.ixvoro.fileexplorer.adapter.TypeSelectAdapter;
import com.ixvoro.fileexplorer.data.FileRecord;
import com.ixvoro.fileexplorer.data.FileTransfer;
import com.ixvoro.fileexplorer.data.GroupInfo;
import com.ixvoro.fileexplorer.data.NamedPath;
import com.ixvoro.fileexplorer.manager.ActivityRegistry;
import com.ixvoro.fileexplorer.manager.AppDataManager;
import com.ixvoro.fileexplorer.manager.AppInstallList;
import com.ixvoro.fileexplorer.manager.ConfidentialDatabase;
import com.ixvoro.fileexplorer.manager.ConfidentialList;
import com.ixvoro.fileexplorer.manager.FavoriteDbHelper;
import com.ixvoro.fileexplorer.manager.FileCategories.CategoryType;
import com.ixvoro.fileexplorer.manager.FileIconManager;
import com.ixvoro.fileexplorer.manager.RecentDatabase;
import com.ixvoro.fileexplorer.manager.RecentList;
import com.ixvoro.fileexplorer.manager.SecretFileManager;
import com.ixvoro.fileexplorer.setup.UpgradeInitializer;
import com.ixvoro.fileexplorer.util.CategoryLoader;
import com.ixvoro.fileexplorer.util.DialogUtils;
import com.ixvoro.fileexplorer.util.FileIntentUtils;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ixvoro.fileexplorer.util.Preferences;
import com.talmetec.ChannelHelper;
import com.ouifd.wedgh.R;

import java.util.ArrayList;

/**
 * The start: the home and SD card tabs as views of this one activity, and the operation bar that
 * FileItemBinder wires. The home tab shows the category grid, or one category's list in its
 * place, or the secret list. The first activity created also starts the app-wide parts.
 */
public class FileExplorerTabActivity extends Activity implements FavoriteDbHelper.ChangeListener,
        RecentDatabase.RecentChangeListener, ConfidentialDatabase.OnChangeListener {
    /**
     * tabViews is built with home first, so this index and FileUtils.SDCARD_TAB must point to the
     * two entries in that order.
     */
    public static final int HOME_TAB = 0;

    private LinearLayout operationBar;
    /**
     * Set only by this class's createTabs.
     */
    private View[] tabViews;
    /**
     * Stays null when a subclass replaces createTabs, which is why onResume and onDestroy check
     * it.
     */
    private FileViewActivity sdCardTab;
    /**
     * Decides whether the secret button shows on the operation bar and who handles back.
     */
    private int currentTab = HOME_TAB;

    private final FileIconManager iconManager = new FileIconManager();
    private GridView categoryGrid;
    private CategoryAdapter categoryAdapter;
    private View homeList;
    private RecentList recentList;
    private ArrayList<FileRecord> favorites = new ArrayList<FileRecord>();
    private FileBrowserAdapter favoriteAdapter;
    private AppInstallList appInstallList;
    /**
     * The app list is loaded once, the first time its category is opened.
     */
    private boolean appsLoaded;
    /**
     * Rooted at "" with no path bar; used only for media category listings.
     */
    private FileBrowser categoryBrowser;
    /**
     * Created on the first showSecretList, which only runs after the password gate.
     */
    private ConfidentialList confidentialList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered by simple class name, so FileCloudActivity registers under its own name.
        ActivityRegistry.getInstance().registerActivity(getClass().getSimpleName(), this);
        // App-wide setup is skipped whenever FavoriteDbHelper.getInstance already returns a value.
        if (FavoriteDbHelper.getInstance() == null) {
            Preferences.init(this);
            ChannelHelper.initAnalytics(getApplicationContext());
            UpgradeInitializer.init(getApplication());
            new FavoriteDbHelper(getApplicationContext(), this);
            SecretFileManager.getInstance().init(getApplicationContext());
        }
        setContentView(R.layout.activity_main);
        // Looked up before createTabs, because showHomeList and showTab call hideOperationBar
        // while the tabs are built.
        operationBar = (LinearLayout) findViewById(R.id.operation_bar);
        createTabs();
    }

    /**
     * Builds the tabs; FileCloudActivity shows its cloud browser instead.
     */
    protected void createTabs() {
        tabViews = new View[]{findViewById(R.id.home_tab), findViewById(R.id.sdcard_tab)};
        // Receives this activity and the SD card tab's view.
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
        findViewById(R.id.main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainMenu();
            }
        });
        // The home tab must be built before showTab, since showing it relies on the grid and lists
        // being set up.
        createHomeTab();
        showTab(HOME_TAB);
    }

    private void createHomeTab() {
        categoryGrid = (GridView) findViewById(R.id.category_grid);
        loadCategories();
        // A long press marks a category for deletion instead of opening it.
        categoryGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                categoryAdapter.setSelectedPosition(position);
                return true;
            }
        });
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the marked category deletes it and reloads the grid. Tapping another one
                // while something is marked only clears the mark (-1 means none). Otherwise the
                // tap opens the category.
                if (categoryAdapter.isSelected(position)) {
                    AppDataManager.getInstance().deleteCategory(FileExplorerTabActivity.this, categoryAdapter.getCategory(position));
                    loadCategories();
                } else if (categoryAdapter.getSelectedPosition() != -1) {
                    categoryAdapter.setSelectedPosition(-1);
                } else {
                    openCategory(categoryAdapter.getCategoryType(position));
                }
            }
        });

        recentList = new RecentList(this, (ListView) findViewById(R.id.recent_list), this, iconManager);
        // Makes this list the shared static instance.
        RecentList.setInstance(recentList);
        recentList.load();

        ListView favoriteList = (ListView) findViewById(R.id.favorite_list);
        favoriteAdapter = new FileBrowserAdapter(this, R.layout.file_browser_item, favorites, iconManager);
        favoriteList.setAdapter(favoriteAdapter);
        favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileRecord record = favorites.get(position);
                // Favorite folders open in the SD card tab, which becomes visible; favorite files
                // open through an intent.
                if (record.info.isDir) {
                    sdCardTab.navigateTo(record.path);
                    showTab(FileUtils.SDCARD_TAB);
                } else {
                    FileIntentUtils.openFile(FileExplorerTabActivity.this, record.path);
                }
            }
        });

        appInstallList = new AppInstallList(this, (RecyclerView) findViewById(R.id.app_list), this, iconManager);
        // Paired with unregister in onDestroy.
        appInstallList.register();

        categoryBrowser = new FileBrowser(this, (ListView) findViewById(R.id.category_file_list), null,
                "", FileBrowser.BrowseMode.Normal);
        // The home tab starts on the grid.
        showHomeList(null);
    }

    /**
     * The stored categories in stored order; when nothing is stored yet, all of them, stored.
     */
    private void loadCategories() {
        // CategoryLoader gives the full set, and getCategories keeps the stored ones in stored
        // order. An empty result is treated as nothing stored: the full set is shown and saved. So
        // saving an empty choice in selectCategories brings every category back on the next load.
        ArrayList<FileTransfer> all = CategoryLoader.load(this);
        ArrayList<FileTransfer> categories = AppDataManager.getInstance().getCategories(this, all);
        if (categories.isEmpty()) {
            categories = all;
            AppDataManager.getInstance().saveCategories(this, categories);
        }
        // A new adapter on each load drops any marked position.
        categoryAdapter = new CategoryAdapter(this, categories, categoryGrid);
        categoryGrid.setAdapter(categoryAdapter);
    }

    private void openCategory(CategoryType type) {
        // Recent, Favorite and AppList each have their own home list; every other type is listed
        // by categoryBrowser.
        if (type == CategoryType.Recent) {
            showHomeList(findViewById(R.id.recent_list));
        } else if (type == CategoryType.Favorite) {
            // Favorites are read from the database again on every open.
            loadFavorites();
            showHomeList(findViewById(R.id.favorite_list));
        } else if (type == CategoryType.AppList) {
            if (!appsLoaded) {
                appsLoaded = true;
                appInstallList.reloadApps();
            }
            showHomeList(findViewById(R.id.app_list));
        } else {
            categoryBrowser.showCategory(type);
            showHomeList(findViewById(R.id.category_file_list));
        }
    }

    /**
     * Shows one list in the home tab in place of the grid, or the grid again for null.
     */
    private void showHomeList(View list) {
        // Leaving the secret layout for any other list, or for the grid, clears the secret
        // manager's temporary files. homeList still holds the old list at this point.
        if (homeList == findViewById(R.id.secret_layout) && list != homeList) {
            SecretFileManager.getInstance().clearTempFiles();
        }
        homeList = list;
        categoryGrid.setVisibility(list == null ? View.VISIBLE : View.GONE);
        // Recent and app lists are toggled through their own setters, the rest by visibility.
        // Exactly one list is visible, or none when the grid shows.
        recentList.setListVisible(list == findViewById(R.id.recent_list));
        findViewById(R.id.favorite_list).setVisibility(list == findViewById(R.id.favorite_list) ? View.VISIBLE : View.GONE);
        appInstallList.setVisible(list == findViewById(R.id.app_list));
        findViewById(R.id.category_file_list).setVisibility(list == findViewById(R.id.category_file_list) ? View.VISIBLE : View.GONE);
        findViewById(R.id.secret_layout).setVisibility(list == findViewById(R.id.secret_layout) ? View.VISIBLE : View.GONE);
        // The secret list exists only after its first opening.
        if (confidentialList != null) {
            confidentialList.setVisible(list == findViewById(R.id.secret_layout));
        }
        hideOperationBar();
    }

    private void loadFavorites() {
        favorites.clear();
        // Columns are read by name. Records whose location no longer yields a FileInfo are left
        // out, and the cursor is closed after the loop.
        Cursor cursor = FavoriteDbHelper.getInstance().getFavorites();
        while (cursor.moveToNext()) {
            String location = cursor.getString(cursor.getColumnIndex("location"));
            FileRecord record = new FileRecord(cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("title")), location);
            record.info = FileUtils.getFileInfo(location);
            if (record.info != null) {
                favorites.add(record);
            }
        }
        cursor.close();
        favoriteAdapter.notifyDataSetChanged();
    }

    private void showMainMenu() {
        final ArrayList<GroupInfo> items = new ArrayList<GroupInfo>();
        items.add(new GroupInfo(1, R.string.menu_select_category, R.drawable.enmu_new));
        items.add(new GroupInfo(2, R.string.menu_secret, R.drawable.enmu_secret));
        items.add(new GroupInfo(3, R.string.menu_cloud, R.drawable.enmu_share));
        new AlertDialog.Builder(this).setAdapter(new MenuAdapter(this, items), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Items are matched by their ids, not by their position in the dialog.
                switch (items.get(which).getId()) {
                    case 1:
                        selectCategories();
                        break;
                    case 2:
                        // The secret list opens only after the gate calls back.
                        requestSecretAccess(new Runnable() {
                            @Override
                            public void run() {
                                showSecretList();
                            }
                        });
                        break;
                    case 3:
                        startActivity(new android.content.Intent(FileExplorerTabActivity.this, FileCloudActivity.class));
                        break;
                }
            }
        }).show();
    }

    private void selectCategories() {
        // The dialog starts with the current categories ticked. OK saves the choice and rebuilds
        // the grid; Cancel discards it.
        final TypeSelectAdapter adapter = new TypeSelectAdapter(this);
        adapter.setSelectedCategories(categoryAdapter.getCategories());
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        new AlertDialog.Builder(this).setTitle(R.string.menu_select_category).setView(list)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppDataManager.getInstance().saveCategories(FileExplorerTabActivity.this, adapter.getSelectedCategories());
                        loadCategories();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The password gate: sets a password with its question and answer when none exists, or
     * checks it; after a wrong one, the right answer to the question lets a new one be set.
     */
    public void requestSecretAccess(final Runnable onGranted) {
        final SecretFileManager secret = SecretFileManager.getInstance();
        if (!secret.hasPassword()) {
            // First use chains three dialogs: password, then question, then answer. Cancelling any
            // of them ends the chain with nothing stored and access not granted.
            askText(R.string.secret_set_password, new TextAnswer() {
                public void onText(final String password) {
                    askText(R.string.secret_question, new TextAnswer() {
                        public void onText(final String question) {
                            askText(R.string.secret_answer, new TextAnswer() {
                                public void onText(String answer) {
                                    secret.setupPassword(password, question, answer);
                                    onGranted.run();
                                }
                            });
                        }
                    });
                }
            });
            return;
        }
        askText(R.string.secret_password, new TextAnswer() {
            public void onText(String password) {
                if (secret.checkPassword(password)) {
                    onGranted.run();
                    return;
                }
                Toast.makeText(FileExplorerTabActivity.this, R.string.secret_wrong_password, Toast.LENGTH_SHORT).show();
                // After a wrong password, the stored "sec_question" setting is decrypted and used
                // as the next dialog's title.
                final String question = secret.decryptText(AppDataManager.getInstance()
                        .getSettingItem(FileExplorerTabActivity.this, "sec_question").getValue());
                askText(question, new TextAnswer() {
                    public void onText(String answer) {
                        if (!secret.checkSecurityAnswer(question, answer)) {
                            Toast.makeText(FileExplorerTabActivity.this, R.string.secret_wrong_answer, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        askText(R.string.secret_new_password, new TextAnswer() {
                            public void onText(String newPassword) {
                                // A correct answer lets a new password be set, stored with an
                                // empty question and answer.
                                secret.setupPassword(newPassword, "", "");
                                onGranted.run();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Receives only confirmed text; cancelling a dialog calls nothing.
     */
    private interface TextAnswer {
        void onText(String text);
    }

    private void askText(int title, TextAnswer answer) {
        // Resolves the string resource and delegates to the String overload.
        askText(getString(title), answer);
    }

    private void askText(String title, final TextAnswer answer) {
        DialogUtils.showTextInputDialog(this, title, getString(R.string.ok), null, R.drawable.enmu_secret,
                new DialogUtils.TextInputCallback() {
                    public void onConfirm(String value) {
                        answer.onText(value);
                    }

                    public void onCancel() {
                    }
                });
    }

    private void showSecretList() {
        // Built once; later calls reuse the list and its path listener.
        if (confidentialList == null) {
            confidentialList = new ConfidentialList(this, (ListView) findViewById(R.id.secret_list), this, iconManager);
            final ArrayList<NamedPath> levels = new ArrayList<NamedPath>();
            final PathAdapter pathAdapter = new PathAdapter(this, levels);
            final LinearLayout pathBar = (LinearLayout) findViewById(R.id.secret_path_bar);
            confidentialList.setPathListener(new ConfidentialList.PathChangeListener() {
                @Override
                public void onPathChanged(String path) {
                    levels.clear();
                    pathBar.removeAllViews();
                    // Prefixing "/" and splitting with limit -1 makes names[0] always empty, so it
                    // is skipped and each segment becomes one level numbered from 1. For example,
                    // "a/b" becomes "", "a", "b", giving levels 1 "a" and 2 "b"; an empty path
                    // gives one level with an empty name.
                    String[] names = ("/" + path).split("/", -1);
                    for (int i = 1; i < names.length; i++) {
                        NamedPath level = new NamedPath();
                        level.setName(names[i]);
                        levels.add(level);
                        // Copied into a final local so each listener keeps its own level.
                        final int levelNumber = i;
                        // getView reads the level just added to levels, so adding it must come
                        // first.
                        View view = pathAdapter.getView(i - 1, null, pathBar);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confidentialList.navigateToLevel(levelNumber);
                            }
                        });
                        pathBar.addView(view);
                    }
                }
            });
        }
        // Switches to the home tab first, then shows the secret layout at its top level.
        showTab(HOME_TAB);
        showHomeList(findViewById(R.id.secret_layout));
        confidentialList.navigateToLevel(1);
    }

    /**
     * The tab's part: the home tab's view, or the SD card tab's FileViewActivity.
     */
    public Object getTab(int index) {
        // Returns different types per index, so callers must cast.
        return index == FileUtils.SDCARD_TAB ? sdCardTab : tabViews[index];
    }

    public void showTab(int index) {
        // Every tab view except the chosen one is hidden, and the operation bar is hidden too.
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
     * Copy, move and upload show for local files, secret only for the SD card tab's, download for
     * cloud files.
     */
    public void showOperationBar(boolean inCloud) {
        operationBar.setVisibility(View.VISIBLE);
        operationBar.findViewById(R.id.copy).setVisibility(inCloud ? View.GONE : View.VISIBLE);
        operationBar.findViewById(R.id.move).setVisibility(inCloud ? View.GONE : View.VISIBLE);
        operationBar.findViewById(R.id.upload).setVisibility(inCloud ? View.GONE : View.VISIBLE);
        // Reads currentTab, so the tab must already be current when the bar is shown.
        operationBar.findViewById(R.id.secret).setVisibility(inCloud || currentTab != FileUtils.SDCARD_TAB ? View.GONE : View.VISIBLE);
        operationBar.findViewById(R.id.download).setVisibility(inCloud ? View.VISIBLE : View.GONE);
    }

    public void hideOperationBar() {
        operationBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // When the SD card tab reports that it handled back, nothing else happens.
        if (currentTab == FileUtils.SDCARD_TAB && sdCardTab.onBackPressed()) {
            return;
        }
        if (currentTab == HOME_TAB && homeList != null) {
            // The secret list gets the first chance; when it declines, the grid returns.
            // confidentialList is set whenever the secret layout is shown, since showSecretList
            // creates it first.
            if (homeList != findViewById(R.id.secret_layout) || !confidentialList.handleBackPressed()) {
                showHomeList(null);
            }
            return;
        }
        // Closes the activity only when no tab or list consumed back.
        super.onBackPressed();
    }

    @Override
    public void onChanged() {
        // favoriteAdapter stays null until the home tab is built, and in FileCloudActivity it
        // never is.
        if (favoriteAdapter != null) {
            loadFavorites();
        }
    }

    @Override
    public void onRecentChanged() {
    }

    @Override
    public void onConfidentialChanged() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelHelper.onResume(this);
        if (sdCardTab != null) {
            // Navigating to the tab's own current path reloads its listing on return.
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
            // Both the SD card tab and the app list are created only by this class's createTabs,
            // so one check covers both.
            sdCardTab.onDestroy();
            appInstallList.unregister();
        }
        super.onDestroy();
    }
}

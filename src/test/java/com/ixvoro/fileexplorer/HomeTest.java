/*
 * Exercises the home tab of the tab activity. It covers the category grid's removal, its choose
 * dialog and how the choice persists into a new activity, plus what Recent, Favorite, AppList and
 * Picture open. setUp builds a fresh activity over mounted external storage for each test. Recent
 * and favorite entries open in the SD card tab, and installed apps come from packages registered
 * on Robolectric's package manager. Picture rows come from MediaStoreProvider, registered under
 * the media store authority, whose static rows the test fills.
 */
package com.ixvoro.fileexplorer;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.fileexplorer.adapter.CategoryAdapter;
import com.ixvoro.fileexplorer.data.FileEntry;
import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.manager.RecentList;
import com.ixvoro.fileexplorer.manager.FavoriteDbHelper;
import com.ixvoro.fileexplorer.manager.FileCategories.CategoryType;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ouifd.wedgh.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixvoro.fileexplorer.SdCardTest.write;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: the category grid and what each category opens.
 */
public class HomeTest extends AppTestCase {
    private File root;
    private FileExplorerTabActivity activity;

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory();
        activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.category_grid);
    }

    /**
     * Reads each grid tile's category from the adapter, in shown order. Tests look up positions by
     * type through this list, because removals shift them.
     */
    private List<CategoryType> shownCategories() {
        List<CategoryType> types = new ArrayList<CategoryType>();
        CategoryAdapter adapter = (CategoryAdapter) grid().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getCategoryType(i));
        }
        return types;
    }

    private void openCategory(CategoryType type) {
        int position = shownCategories().indexOf(type);
        grid().performItemClick(null, position, position);
    }

    /**
     * Clicks a row together with its inflated view rather than null.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void gridKeepsStoredCategoriesRemovesAndChooses() {
        // Every category shows on a fresh start.
        assertEquals(CategoryType.values().length, shownCategories().size());
        int music = shownCategories().indexOf(CategoryType.Music);
        // A long press puts the grid in edit mode and shows the delete badge. A click on the tile
        // then removes Music instead of opening it.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), null, music, music);
        View tile = grid().getAdapter().getView(music, null, grid());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.category_delete).getVisibility());
        grid().performItemClick(tile, music, music);
        assertFalse(shownCategories().contains(CategoryType.Music));

        activity.findViewById(R.id.main_menu).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The main menu has three items, and item 0 opens the category chooser.
        assertEquals(3, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(0);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        ListView types = (ListView) shadowOf(choose).getView();
        // The chooser lists types by enum ordinal, and each row's new_type control toggles its
        // category. Music, removed above, comes back, while Favorite, shown until now, is dropped.
        types.getAdapter().getView(CategoryType.Music.ordinal(), null, types).findViewById(R.id.new_type).performClick();
        types.getAdapter().getView(CategoryType.Favorite.ordinal(), null, types).findViewById(R.id.new_type).performClick();
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets work posted to the main thread run before the grid is read.
        ShadowLooper.idleMainLooper();
        List<CategoryType> chosen = shownCategories();
        assertFalse(chosen.contains(CategoryType.Favorite));
        assertTrue(chosen.contains(CategoryType.Music));

        // A new activity shows the same set, so the choice is stored, not just held by the old
        // activity.
        activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        assertEquals(chosen, shownCategories());
    }

    @Test
    public void recentListsOpenedFilesNewestFirstOnce() throws Exception {
        File a = write(new File(root, "a.txt"), "a");
        File b = write(new File(root, "b.txt"), "b");
        File gone = write(new File(root, "gone.txt"), "g");
        new File(root, "dir").mkdirs();
        FileViewActivity sdCard = (FileViewActivity) activity.getTab(FileUtils.SDCARD_TAB);
        ListView files = (ListView) activity.findViewById(R.id.file_list);
        sdCard.navigateTo(root.getPath());
        // a.txt is opened twice, and dir is added last by addRecent. Recent keeps each path once,
        // newest first, so the list reads dir, a.txt, b.txt, gone.txt.
        for (String name : new String[]{"gone.txt", "a.txt", "b.txt", "a.txt"}) {
            click(files, SdCardTest.indexOf(files, name));
        }
        RecentList.getInstance().addRecent(new File(root, "dir").getPath());
        activity.showTab(FileExplorerTabActivity.HOME_TAB);
        openCategory(CategoryType.Recent);
        ListView recent = (ListView) activity.findViewById(R.id.recent_list);
        assertTrue(recent.isShown());
        assertEquals(Arrays.asList("dir", "a.txt", "b.txt", "gone.txt"), recentNames(recent));

        gone.delete();
        // Opening an entry whose file is gone shows file_unexists and drops that row, leaving
        // three.
        click(recent, 3);
        assertEquals(activity.getString(R.string.file_unexists), ShadowToast.getTextOfLatestToast());
        assertEquals(3, recent.getAdapter().getCount());

        // Advancing the main looper clock gives the list time to lay out its rows before
        // getChildAt is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Context menu item 0 on row 2, which is b.txt, removes it.
        recent.showContextMenuForChild(recent.getChildAt(2));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Arrays.asList("dir", "a.txt"), recentNames(recent));

        // A directory entry opens the SD card tab at that path.
        click(recent, 0);
        assertTrue(activity.findViewById(R.id.sdcard_tab).isShown());
        assertEquals(new File(root, "dir").getPath(), sdCard.getBrowser().getCurrentPath());

        // After a.txt is deleted, a new activity lists only dir.
        a.delete();
        activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        assertEquals(Arrays.asList("dir"), recentNames((ListView) activity.findViewById(R.id.recent_list)));

        // 51 adds pass the 50-entry cap. n51 comes first and n2 is the oldest kept, so n1 and dir
        // are dropped.
        for (int i = 1; i <= 51; i++) {
            RecentList.getInstance().addRecent(new File(root, "n" + i).getPath());
        }
        List<String> kept = recentNames((ListView) activity.findViewById(R.id.recent_list));
        assertEquals(50, kept.size());
        assertEquals("n51", kept.get(0));
        assertEquals("n2", kept.get(49));
    }

    @Test
    public void recreatedActivityAddsOpenedFilesToItsOwnRecentList() throws Exception {
        write(new File(root, "notes.txt"), "n");
        // recreate replaces the first activity with a new one, and files opened there must reach
        // the new activity's own recent list.
        activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().recreate().get();
        ((FileViewActivity) activity.getTab(FileUtils.SDCARD_TAB)).navigateTo(root.getPath());
        ListView files = (ListView) activity.findViewById(R.id.file_list);
        click(files, SdCardTest.indexOf(files, "notes.txt"));
        assertEquals(Arrays.asList("notes.txt"), recentNames((ListView) activity.findViewById(R.id.recent_list)));
    }

    private static List<String> recentNames(ListView recent) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < recent.getAdapter().getCount(); i++) {
            names.add(((FileEntry) recent.getAdapter().getItem(i)).name);
        }
        return names;
    }

    @Test
    public void favoritesListAndOpenFolders() throws Exception {
        new File(root, "fav1").mkdirs();
        write(new File(root, "fav2.txt"), "x");
        FavoriteDbHelper.getInstance().addFavorite("fav1", new File(root, "fav1").getPath());
        long id = FavoriteDbHelper.getInstance().addFavorite("fav2.txt", new File(root, "fav2.txt").getPath());
        openCategory(CategoryType.Favorite);
        ListView favorites = (ListView) activity.findViewById(R.id.favorite_list);
        assertEquals(2, favorites.getAdapter().getCount());
        FavoriteDbHelper.getInstance().removeFavorite(id, true);
        assertEquals(1, favorites.getAdapter().getCount());
        click(favorites, 0);
        assertTrue(activity.findViewById(R.id.sdcard_tab).isShown());
        assertEquals(new File(root, "fav1").getPath(),
                ((FileViewActivity) activity.getTab(FileUtils.SDCARD_TAB)).getBrowser().getCurrentPath());
    }

    /**
     * Registers a package with a launcher activity on the shadow package manager. The activity is
     * added once for the general launcher query and once for the query limited to that package.
     */
    private static void install(String packageName) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(pm).installPackage(info);
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        activityInfo.name = packageName + ".Main";
        activityInfo.applicationInfo = info.applicationInfo;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = activityInfo;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addResolveInfoForIntent(launcher, resolveInfo);
        shadowOf(pm).addResolveInfoForIntent(new Intent(launcher).setPackage(packageName), resolveInfo);
    }

    @Test
    public void installedAppsAreListedLaunchedAndManaged() {
        install("com.example.one");
        openCategory(CategoryType.AppList);
        RecyclerView apps = (RecyclerView) activity.findViewById(R.id.app_list);
        // The app grid has two columns.
        assertEquals(2, ((GridLayoutManager) apps.getLayoutManager()).getSpanCount());
        ShadowLooper.idleMainLooper();
        // The adapter holds 2 entries once the main looper has run the load.
        assertEquals(2, apps.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = apps.findViewHolderForAdapterPosition(0);
        // Row order is not fixed, so the test picks the row whose name matches the installed
        // package.
        if (!((TextView) holder.itemView.findViewById(R.id.app_name)).getText().toString().equals("com.example.one")) {
            holder = apps.findViewHolderForAdapterPosition(1);
        }
        // A click launches the app; a long click opens its details settings.
        holder.itemView.performClick();
        assertEquals("com.example.one", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        holder.itemView.performLongClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        install("com.example.two");
        // A package-added broadcast makes the list reload and show the new app.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.two")));
        ShadowLooper.idleMainLooper();
        assertEquals(3, apps.getAdapter().getItemCount());
    }

    /** The host's media store, holding rows that a test inserts. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the test can fill rows before the provider is created. Each row is {id,
         * path}, with the id a Long and the path a String.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Returns every row for any query, whatever the projection, selection or order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Removes the row whose id is the last segment of the uri and returns 1, or returns 0 if
         * none matches. The loop returns right after removing a row.
         */
        public int delete(Uri uri, String selection, String[] args) {
            long id = ContentUris.parseId(uri);
            for (Object[] row : rows) {
                // The cast needs a Long at index 0, as the test's 7L provides.
                if ((Long) row[0] == id) {
                    rows.remove(row);
                    return 1;
                }
            }
            return 0;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void mediaKindListsStoreFilesAndDeleteDropsTheRow() throws Exception {
        File picture = write(new File(root, "DCIM/p.jpg"), "jpeg");
        MediaStoreProvider.rows.clear();
        MediaStoreProvider.rows.add(new Object[]{7L, picture.getPath()});
        // Registers the provider under the media store authority, so the Picture category's
        // queries reach these rows.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        openCategory(CategoryType.Picture);
        ListView list = (ListView) activity.findViewById(R.id.category_file_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(CategoryType.Picture, ((FileInfo) list.getAdapter().getItem(0)).category);
        list.getAdapter().getView(0, null, list).findViewById(R.id.file_checkbox).performClick();
        activity.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
        // Deleting the checked file must remove both its store row, id 7, and the file on disk.
        SdCardTest.await(() -> MediaStoreProvider.rows.isEmpty());
        assertFalse(picture.exists());
    }
}

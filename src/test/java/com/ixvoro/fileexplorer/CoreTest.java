/*
 * Checks the shared building blocks the screens use, each through its public calls. These are the
 * main activity's startup state and operation bar, the text-input and confirm dialogs, and the
 * share and open intents chosen by MIME type. They also include the settings, tags and
 * recent-files rows of the app database, and favorites with their change listener. Tests that need
 * a window build the tab activity, while database tests use the application context. The base
 * class clears the singletons before each test.
 */
package com.ixvoro.fileexplorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.ixvoro.fileexplorer.data.FileEntry;
import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.data.SettingItem;
import com.ixvoro.fileexplorer.manager.AppDataManager;
import com.ixvoro.fileexplorer.manager.FavoriteDbHelper;
import com.ixvoro.fileexplorer.util.DialogUtils;
import com.ixvoro.fileexplorer.util.FileIntentUtils;
import com.ouifd.wedgh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the parts every job stands on: dialogs, intents, the settings database and
 * favorites.
 */
public class CoreTest extends AppTestCase {
    /**
     * Application context for calls that need no window, such as database calls and string
     * lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a bare FileInfo whose name is the text after the last slash: "/s/a.jpg" gives
     * "a.jpg".
     */
    private static FileInfo file(String path, boolean dir) {
        FileInfo info = new FileInfo();
        info.filePath = path;
        info.fileName = path.substring(path.lastIndexOf('/') + 1);
        info.isDir = dir;
        return info;
    }

    @Test
    public void startShowsHomeTabAndHidesOperationBar() {
        FileExplorerTabActivity activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.home_tab).isShown());
        assertFalse(activity.getOperationBar().isShown());
        // false shows the upload button and hides download; true swaps them.
        activity.showOperationBar(false);
        assertTrue(activity.findViewById(R.id.upload).isShown());
        assertFalse(activity.findViewById(R.id.download).isShown());
        activity.showOperationBar(true);
        assertFalse(activity.findViewById(R.id.upload).isShown());
        assertTrue(activity.findViewById(R.id.download).isShown());
        // Startup has already created the favorites helper.
        assertNotNull(FavoriteDbHelper.getInstance());
    }

    @Test
    public void textInputDialogRefusesEmptyNameAndPassesTypedOne() {
        Context activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        final String[] confirmed = new String[1];
        Dialog dialog = DialogUtils.showTextInputDialog(activity, "New", "OK", null, R.drawable.enmu_new,
                new DialogUtils.TextInputCallback() {
                    public void onConfirm(String value) {
                        confirmed[0] = value;
                    }

                    public void onCancel() {
                    }
                });
        // Confirming with an empty field shows the empty-name toast and leaves the dialog open.
        dialog.findViewById(R.id.btnok).performClick();
        assertEquals(context.getString(R.string.create_dir_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edittext)).setText("docs");
        // A typed name reaches onConfirm and closes the dialog.
        dialog.findViewById(R.id.btnok).performClick();
        assertEquals("docs", confirmed[0]);
        assertFalse(dialog.isShowing());

        final boolean[] ok = new boolean[1];
        Dialog common = DialogUtils.showCommonDialog(activity, "Delete?", "Delete", R.drawable.dialog_delete,
                new DialogUtils.DialogButtonCallback() {
                    public void onOk() {
                        ok[0] = true;
                    }

                    public void onDismiss() {
                    }

                    public void onCancel() {
                    }
                });
        // The confirm dialog's OK button calls onOk.
        common.findViewById(R.id.btnok).performClick();
        assertTrue(ok[0]);
    }

    @Test
    public void shareIntentFollowsTheFileCount() {
        // One file gives ACTION_SEND, typed from its extension (jpg gives image/jpeg). Two files
        // give ACTION_SEND_MULTIPLE, and a list holding only a directory gives null.
        Intent one = FileIntentUtils.createShareIntent(new ArrayList<FileInfo>(Arrays.asList(file("/s/a.jpg", false))));
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("image/jpeg", one.getType());
        Intent two = FileIntentUtils.createShareIntent(new ArrayList<FileInfo>(Arrays.asList(file("/s/a.jpg", false), file("/s/b.txt", false))));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
        assertNull(FileIntentUtils.createShareIntent(new ArrayList<FileInfo>(Arrays.asList(file("/s/dir", true)))));
    }

    @Test
    public void openFileUsesKnownTypeOrAsksForOne() {
        FileExplorerTabActivity activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        // mp3 is in the MIME table, so openFile starts a view intent typed audio/mpeg right away.
        FileIntentUtils.openFile(activity, "/s/song.mp3");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("audio/mpeg", started.getType());

        FileIntentUtils.openFile(activity, "/s/data.unknown");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(3);
        assertEquals("image/*", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void settingsAndRecentRowsAreStored() {
        AppDataManager data = AppDataManager.getInstance();
        ArrayList<SettingItem> items = new ArrayList<SettingItem>();
        items.add(new SettingItem("password", "p1"));
        items.add(new SettingItem("other", "x"));
        data.saveSettings(context, items);
        items.clear();
        items.add(new SettingItem("password", "p2"));
        // Saving the same key again replaces its value, so password then reads p2.
        data.saveSettings(context, items);
        assertEquals("p2", data.getSettingItem(context, "password").getValue());
        // A key never saved gives null, and getSecuritySettings returns just the password row.
        assertNull(data.getSettingItem(context, "missing"));
        ArrayList<SettingItem> security = data.getSecuritySettings(context);
        assertEquals(1, security.size());
        assertEquals("password", security.get(0).getKey());

        // Tags start at 0 on a fresh database and read back whatever was set.
        assertEquals(0, data.getTuiTags(context));
        data.setTuiTags(context, 42);
        assertEquals(42, data.getTuiTags(context));

        ArrayList<FileEntry> recent = new ArrayList<FileEntry>();
        recent.add(new FileEntry(0, "/s/a.txt"));
        recent.add(new FileEntry(0, "/s/b.txt"));
        // Entries saved with id 0 read back in the same order, and each name is the last part of
        // its path.
        data.saveRecentFiles(context, recent);
        ArrayList<FileEntry> read = data.getRecentFiles(context);
        assertEquals(2, read.size());
        assertEquals("/s/b.txt", read.get(1).path);
        assertEquals("b.txt", read.get(1).name);
    }

    @Test
    public void favoritesAreAddedOnceAndRemovedWithNotice() {
        final int[] changes = new int[1];
        // Built directly with its own listener, separate from the singleton, so changes counts
        // only this helper's notices.
        FavoriteDbHelper favorites = new FavoriteDbHelper(context, new FavoriteDbHelper.ChangeListener() {
            public void onChanged() {
                changes[0]++;
            }
        });
        long id = favorites.addFavorite("a", "/s/a");
        assertTrue(id > 0);
        assertTrue(favorites.isFavorite("/s/a"));
        // Adding the same location again returns -1 and sends no notice, so the count stays 1.
        assertEquals(-1, favorites.addFavorite("a", "/s/a"));
        assertEquals(1, changes[0]);
        // The false flag removes the favorite without notifying, so the count is still 1.
        favorites.removeFavorite(id, false);
        assertFalse(favorites.isFavorite("/s/a"));
        assertEquals(1, changes[0]);
        favorites.addFavorite("b", "/s/b");
        // The add above and this removal by location each notify, which brings the count to 3.
        favorites.removeFavoriteByLocation("/s/b");
        assertFalse(favorites.isFavorite("/s/b"));
        assertEquals(3, changes[0]);
    }
}

/*
 * Exercises the SD card tab end to end under Robolectric, from a fixture tree written into
 * external storage before each test. Row lookups go through the adapter by file name, and clicks
 * on rows, checkboxes, bar buttons and more-menu entries drive the activity as a user would. Copy
 * and move hand off to a separately built OperationActivity through the intent the bar starts.
 * Work that runs off the UI thread is waited for with await, which polls the disk or the list. The
 * static helpers write, read, indexOf and await are shared with SecretTest.
 */
package com.ixvoro.fileexplorer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.data.GroupInfo;
import com.ixvoro.fileexplorer.manager.RecentList;
import com.ixvoro.fileexplorer.manager.FavoriteDbHelper;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ouifd.wedgh.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SD card tab: browsing, the operation bar and its more-menu, and OperationActivity.
 */
public class SdCardTest extends AppTestCase {
    private File root;
    private FileExplorerTabActivity activity;
    private ListView list;

    /**
     * Creates missing parent folders first, so one call can place a file several levels deep;
     * returns the same file so a caller can use it inline.
     */
    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * Reads the whole file as UTF-8, matching how write encodes, so a round trip gives back the
     * same text.
     */
    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Before
    public void setUp() throws IOException {
        // Builds the fixture: docs holds a.txt, b.txt and sub/c.txt, and target starts empty as a
        // paste destination.
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "docs/a.txt"), "alpha");
        write(new File(root, "docs/b.txt"), "bravo");
        write(new File(root, "docs/sub/c.txt"), "charlie");
        new File(root, "target").mkdirs();
        activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        activity.showTab(FileUtils.SDCARD_TAB);
        list = (ListView) activity.findViewById(R.id.file_list);
    }

    private FileViewActivity sdCard() {
        return (FileViewActivity) activity.getTab(FileUtils.SDCARD_TAB);
    }

    /**
     * Returns -1 when no row has that name; tests use this to assert that an entry has gone.
     */
    static int indexOf(ListView files, String name) {
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((FileInfo) files.getAdapter().getItem(i)).fileName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private int indexOf(String name) {
        return indexOf(list, name);
    }

    private View row(String name) {
        // Builds a fresh row view from the adapter rather than reading a laid-out child, so rows
        // that are off screen can be reached too.
        return list.getAdapter().getView(indexOf(name), null, list);
    }

    private void open(String name) {
        int index = indexOf(name);
        // Passes the index as both position and id.
        list.performItemClick(row(name), index, index);
    }

    private void check(String... names) {
        for (String name : names) {
            // Each click toggles the checkbox, so calling this twice for one name clears that
            // selection again.
            row(name).findViewById(R.id.file_checkbox).performClick();
        }
    }


    /** Waits for a background task, running what it posts to the UI thread, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 200 rounds of 50 ms, about ten seconds; idling the main looper each round
        // lets results posted by the background task reach the list.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The title is a string resource id, so the ints are compared with ==; the test fails if no
     * more-menu entry has that title.
     */
    private void more(int title) {
        activity.findViewById(R.id.more).performClick();
        // The more-menu is a PopupWindow, so it is found through the application shadow rather
        // than as a dialog.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.lvGroup);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((GroupInfo) menu.getAdapter().getItem(i)).getTitle() == title) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        fail("no menu item " + activity.getString(title));
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void type(String text) {
        ((EditText) dialog().findViewById(R.id.edittext)).setText(text);
        // Looks the dialog up again, since typing and confirming both act on whichever dialog is
        // newest.
        dialog().findViewById(R.id.btnok).performClick();
    }

    @Test
    public void browseEntersListsAndGoesBack() {
        open("docs");
        assertEquals(new File(root, "docs").getPath(), sdCard().getBrowser().getCurrentPath());
        View row = row("a.txt");
        // "alpha" is five bytes, so the size column reads "5 B".
        assertEquals("5 B", ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.modified_time)).getText().toString().isEmpty());
        // sub holds only c.txt, so its count reads one item.
        assertEquals("1 " + activity.getString(R.string.item), ((TextView) row("sub").findViewById(R.id.file_count)).getText().toString());
        open("sub");
        assertEquals(0, indexOf("c.txt"));
        activity.onBackPressed();
        assertEquals(new File(root, "docs").getPath(), sdCard().getBrowser().getCurrentPath());
        open("sub");
        LinearLayout pathBar = (LinearLayout) activity.findViewById(R.id.path_bar);
        // Three entries are expected inside docs/sub, and the first one leads back to the root.
        assertEquals(3, pathBar.getChildCount());
        pathBar.getChildAt(0).performClick();
        assertEquals(root.getPath(), sdCard().getBrowser().getCurrentPath());
        sdCard().navigateTo(new File(root, "docs/sub").getPath());
        assertTrue(indexOf("c.txt") >= 0);
    }

    @Test
    public void checkingShowsTheBarAndUncheckingTheLastHidesIt() {
        open("docs");
        check("a.txt");
        assertTrue(activity.getOperationBar().isShown());
        assertEquals(1, sdCard().getBrowser().getSelectedFiles().size());
        check("a.txt");
        assertFalse(activity.getOperationBar().isShown());
    }

    /**
     * Clicks a bar button, then in the OperationActivity it starts picks "target" and pastes there.
     * Returns the picker's list.
     */
    private ListView pasteIntoTarget(int button, int operation) throws InterruptedException {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The copy button is expected to send operation 1 and the move button 2.
        assertEquals(operation, intent.getIntExtra("operation", 0));
        OperationActivity pick = Robolectric.buildActivity(OperationActivity.class, intent).setup().get();
        ListView pickList = (ListView) pick.findViewById(R.id.file_list);
        int target = indexOf(pickList, "target");
        // Clicking the folder enters it in the picker, so paste targets the target folder.
        pickList.performItemClick(null, target, target);
        pick.findViewById(R.id.paste).performClick();
        // Paste runs in the background; the picker finishing marks its end.
        await(pick::isFinishing);
        return pickList;
    }

    @Test
    public void copyThroughOperationActivityKeepsOriginalsAndPicksFreeNames() throws Exception {
        write(new File(root, "target/a.txt"), "old");
        open("docs");
        check("a.txt", "b.txt");
        ListView pickList = pasteIntoTarget(R.id.copy, 1);
        // Rows in the picker are expected to hide their checkboxes.
        assertEquals(View.GONE, pickList.getAdapter().getView(0, null, pickList).findViewById(R.id.file_checkbox).getVisibility());
        // target/a.txt already exists, so the copy is named "a 1.txt" and the old file is kept as
        // it is.
        assertEquals("alpha", read(new File(root, "target/a 1.txt")));
        assertEquals("old", read(new File(root, "target/a.txt")));
        assertEquals("bravo", read(new File(root, "target/b.txt")));
        assertTrue(new File(root, "docs/a.txt").exists());
    }

    @Test
    public void pasteIntoTheCopiedFolderItselfIsRefused() {
        check("docs");
        activity.findViewById(R.id.copy).performClick();
        OperationActivity pick = Robolectric.buildActivity(OperationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView pickList = (ListView) pick.findViewById(R.id.file_list);
        // The picker is pointed at docs, the very folder being copied, so the paste must be
        // refused with a toast and the activity must stay open.
        pickList.performItemClick(null, indexOf(pickList, "docs"), 0);
        pick.findViewById(R.id.paste).performClick();
        assertEquals(pick.getString(R.string.operation_paste_into_itself), ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        assertFalse(new File(root, "docs/docs").exists());
    }

    @Test
    public void openedFilesStartTheirViewerAndGoFirstInRecent() throws IOException {
        write(new File(root, "docs/notes.qqq"), "?");
        open("docs");
        open("a.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        open("notes.qqq");
        // An unknown extension gets no viewer; a chooser dialog with four entries is shown
        // instead.
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        // The recent list is newest first, so notes.qqq, opened last, comes before a.txt.
        assertEquals(new File(root, "docs/notes.qqq").getPath(), RecentList.getInstance().getAdapter().getItem(0).path);
        assertEquals(new File(root, "docs/a.txt").getPath(), RecentList.getInstance().getAdapter().getItem(1).path);
    }

    @Test
    public void moveLeavesTheSourceAndTheListReloadsOnTheMoveEvent() throws Exception {
        open("docs");
        check("a.txt", "b.txt");
        pasteIntoTarget(R.id.move, 2);
        // The list reloads only once the move event arrives, so the test waits for both rows to
        // disappear.
        await(() -> indexOf("a.txt") < 0 && indexOf("b.txt") < 0);
        assertEquals("alpha", read(new File(root, "target/a.txt")));
        assertEquals("bravo", read(new File(root, "target/b.txt")));
        assertFalse(new File(root, "docs/a.txt").exists());
    }

    @Test
    public void deleteAfterConfirmationDropsFilesFoldersAndFavorites() throws Exception {
        // sub is made a favorite first so that the test can check deleting it drops the favorite
        // as well.
        FavoriteDbHelper.getInstance().addFavorite("sub", new File(root, "docs/sub").getPath());
        open("docs");
        check("a.txt", "sub");
        activity.findViewById(R.id.delete).performClick();
        // Delete asks for confirmation; nothing is removed until OK is pressed.
        dialog().findViewById(R.id.btnok).performClick();
        await(() -> indexOf("sub") < 0 && indexOf("a.txt") < 0);
        assertFalse(new File(root, "docs/sub").exists());
        assertFalse(new File(root, "docs/a.txt").exists());
        assertTrue(new File(root, "docs/b.txt").exists());
        assertFalse(FavoriteDbHelper.getInstance().isFavorite(new File(root, "docs/sub").getPath()));
    }

    @Test
    public void renameAndCreateFolderTakeTypedNames() throws Exception {
        open("docs");
        check("a.txt");
        more(R.string.rename);
        // The rename dialog starts out filled with the current name.
        assertEquals("a.txt", ((EditText) dialog().findViewById(R.id.edittext)).getText().toString());
        type("z.txt");
        assertEquals("alpha", read(new File(root, "docs/z.txt")));
        assertTrue(indexOf("z.txt") >= 0);

        check("b.txt");
        more(R.string.operation_create_folder);
        // An empty folder name is refused with a toast; the next type call then acts on the newest
        // dialog again.
        type("");
        assertEquals(activity.getString(R.string.create_dir_empty), ShadowToast.getTextOfLatestToast());
        type("made");
        assertTrue(new File(root, "docs/made").isDirectory());
    }

    @Test
    public void shareSendsOneOrSeveralFiles() {
        open("docs");
        check("a.txt");
        more(R.string.sharefile);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real intent in EXTRA_INTENT; a single file is sent with
        // ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Both files are clicked and ACTION_SEND_MULTIPLE is expected, which holds only if the
        // earlier share cleared the selection.
        check("a.txt", "b.txt");
        more(R.string.sharefile);
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void addingAFolderToFavoritesStoresIt() {
        open("docs");
        check("sub");
        more(R.string.category_favorite);
        assertTrue(FavoriteDbHelper.getInstance().isFavorite(new File(root, "docs/sub").getPath()));
    }

    @Test
    public void compressThenDecompressElsewhereGivesTheSameFiles() throws Exception {
        open("docs");
        check("a.txt", "b.txt");
        more(R.string.compression);
        // Compressing two files in docs is expected to produce docs.zip inside docs.
        File zip = new File(root, "docs/docs.zip");
        await(() -> indexOf("docs.zip") >= 0);
        // The zip is copied to target so that unpacking happens away from the originals.
        Files.copy(zip.toPath(), new File(root, "target/docs.zip").toPath());
        sdCard().navigateTo(new File(root, "target").getPath());
        check("docs.zip");
        more(R.string.decompression);
        // Decompression is expected to unpack into the current folder, target.
        await(() -> indexOf("a.txt") >= 0);
        assertEquals("alpha", read(new File(root, "target/a.txt")));
        assertEquals("bravo", read(new File(root, "target/b.txt")));
    }
}

/*
 * Drives the Dropbox cloud screen end to end, with the remote store pointed at a temporary folder
 * through the dropbox.store system property. setUp seeds that folder with two files and one
 * subfolder. Each test signs in first through signIn, then checks the list adapter's rows, the
 * files in the store and on external storage, and the dialogs and toasts. Background work is
 * waited on with the shared await helper. The AsyncTask shadow is reset after each test, so an
 * executor overridden in one test does not reach the next.
 */
package com.ixvoro.fileexplorer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.android.AuthActivity;
import com.ixvoro.fileexplorer.cloud.dropbox.DropboxHelper;
import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ouifd.wedgh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import static com.ixvoro.fileexplorer.SdCardTest.await;
import static com.ixvoro.fileexplorer.SdCardTest.read;
import static com.ixvoro.fileexplorer.SdCardTest.write;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Dropbox screen over the SDK's stand-in, whose store is a temporary folder here.
 */
public class CloudTest extends AppTestCase {
    /**
     * JUnit creates and deletes this folder around each test, so every test starts from the same
     * three entries.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private File root;
    private ActivityController<FileCloudActivity> controller;
    private FileCloudActivity cloud;

    @Before
    public void setUp() throws Exception {
        // Set before any activity or helper is built in a test, so the store path is in place when
        // signIn opens the screen.
        System.setProperty("dropbox.store", store.getRoot().getPath());
        root = Environment.getExternalStorageDirectory();
        // Seeds one.txt with 4 bytes, two.txt with 2 bytes and folder/inner.txt. signIn then waits
        // for exactly the three top-level rows: folder, one.txt and two.txt.
        write(new File(store.getRoot(), "one.txt"), "1111");
        write(new File(store.getRoot(), "two.txt"), "22");
        write(new File(store.getRoot(), "folder/inner.txt"), "inner");
    }

    @After
    public void tearDown() {
        System.clearProperty("dropbox.store");
        // overrideExecutor in the last test leaves a custom executor behind; reset restores the
        // default for the following tests.
        ShadowPausedAsyncTask.reset();
    }

    /** Opens the cloud screen and signs in through the stand-in sign-in screen. */
    private void signIn() throws Exception {
        controller = Robolectric.buildActivity(FileCloudActivity.class).setup();
        cloud = controller.get();
        // On first open the cloud screen starts the sign-in activity. Running that activity to
        // setup completes the sign-in, and the pause and resume that follow let the cloud screen
        // pick up the result and list the root.
        Intent auth = shadowOf(cloud).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        Robolectric.buildActivity(AuthActivity.class, auth).setup();
        controller.pause().resume();
        await(() -> names().size() == 3);
    }

    private ListView list() {
        return (ListView) cloud.findViewById(R.id.file_list);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(((FileInfo) list().getAdapter().getItem(i)).fileName);
        }
        return names;
    }

    /**
     * Finds the row by name and clicks the checkbox on a freshly built row view. A name that is
     * not listed gives index -1, and the lookup of that row fails.
     */
    private void check(String name) {
        int index = names().indexOf(name);
        list().getAdapter().getView(index, null, list()).findViewById(R.id.file_checkbox).performClick();
    }

    @Test
    public void signInSavesTheTokenAndSignOutClearsIt() throws Exception {
        signIn();
        SharedPreferences prefs = cloud.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The saved access key is the "oauth2:" marker, and a non-null secret holds the token.
        assertEquals("oauth2:", prefs.getString("ACCESS_KEY", null));
        assertNotNull(prefs.getString("ACCESS_SECRET", null));
        // resetApp clears the helper's static instance, so the login below runs with only the
        // saved preferences behind it and still succeeds.
        resetApp();
        assertTrue(DropboxHelper.getInstance(cloud).login(true));
        // Menu item 1 signs out: the secret is removed and the screen finishes.
        cloud.onOptionsItemSelected(new RoboMenuItem(1));
        assertNull(prefs.getString("ACCESS_SECRET", null));
        assertTrue(cloud.isFinishing());
    }

    @Test
    public void listsFoldersWithSizesAndEntersThem() throws Exception {
        signIn();
        // Folders sort before files, so "folder" is row 0.
        assertEquals("folder", names().get(0));
        TextView size = (TextView) list().getAdapter().getView(names().indexOf("one.txt"), null, list()).findViewById(R.id.file_size);
        // one.txt holds four characters, which the row shows as "4 B".
        assertEquals("4 B", size.getText().toString());
        // Clicking row 0 opens the folder, which lists only inner.txt; back returns to the root's
        // three rows.
        list().performItemClick(null, 0, 0);
        await(() -> names().size() == 1 && names().get(0).equals("inner.txt"));
        cloud.onBackPressed();
        await(() -> names().size() == 3);
    }

    @Test
    public void createFolderAndDeleteReachTheStore() throws Exception {
        signIn();
        check("one.txt");
        check("two.txt");
        // Delete asks for confirmation. btnok confirms it, both checked files leave the store, and
        // only "folder" is left listed.
        cloud.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
        await(() -> !new File(store.getRoot(), "two.txt").exists() && names().size() == 1);
        assertFalse(new File(store.getRoot(), "one.txt").exists());

        check("folder");
        cloud.findViewById(R.id.more).performClick();
        ListView menu = (ListView) shadowOf(cloud.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        // Position 3 in the more menu is the new-folder action. The name typed into its dialog
        // becomes a directory in the store and a row in the list.
        menu.performItemClick(null, 3, 3);
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("made");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
        await(() -> new File(store.getRoot(), "made").isDirectory() && names().contains("made"));

        // A folder whose listing was never cached.
        FileInfo inner = new FileInfo();
        inner.filePath = "/folder/inner.txt";
        List<Boolean> results = new CopyOnWriteArrayList<Boolean>();
        // Calls the helper directly rather than through the screen. The callback receives one
        // result per file, true here, and the file is gone from the store.
        DropboxHelper.getInstance(cloud).deleteFiles("/folder", Arrays.asList(inner), results::add);
        await(() -> results.size() == 1);
        assertTrue(results.get(0));
        assertFalse(new File(store.getRoot(), "folder/inner.txt").exists());
    }

    @Test
    public void uploadFromTheSdCardCopiesFilesAndFolders() throws Exception {
        signIn();
        // one.txt also exists in the store, so the upload must not overwrite it.
        write(new File(root, "one.txt"), "local one");
        write(new File(root, "pack/p.txt"), "packed");
        FileExplorerTabActivity main = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        // The upload starts from the main screen's SD card tab, with one file and one folder
        // checked.
        main.showTab(FileUtils.SDCARD_TAB);
        ListView files = (ListView) main.findViewById(R.id.file_list);
        for (String name : new String[]{"one.txt", "pack"}) {
            files.getAdapter().getView(SdCardTest.indexOf(files, name), null, files).findViewById(R.id.file_checkbox).performClick();
        }
        main.findViewById(R.id.upload).performClick();
        await(() -> new File(store.getRoot(), "pack/p.txt").exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("File successfully uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals("packed", read(new File(store.getRoot(), "pack/p.txt")));
        // A name clash gets "(1)" before the extension: the local one.txt arrives as one(1).txt,
        // while the store's own one.txt keeps "1111".
        assertEquals("local one", read(new File(store.getRoot(), "one(1).txt")));
        assertEquals("1111", read(new File(store.getRoot(), "one.txt")));

        // A file gone from the SD card before the upload fails it.
        write(new File(root, "gone.txt"), "gone");
        ((FileViewActivity) main.getTab(FileUtils.SDCARD_TAB)).navigateTo(root.getPath());
        files.getAdapter().getView(SdCardTest.indexOf(files, "gone.txt"), null, files).findViewById(R.id.file_checkbox).performClick();
        // The file is deleted after it is checked but before the upload starts, so the failure
        // toast names it.
        new File(root, "gone.txt").delete();
        main.findViewById(R.id.upload).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.txt"));
    }

    @Test
    public void downloadCopiesFilesAndFoldersToTheSdCard() throws Exception {
        signIn();
        // Downloads land under Dropbox in external storage. The local one.txt already there forces
        // the clash naming.
        write(new File(root, "Dropbox/one.txt"), "local");
        check("one.txt");
        check("folder");
        cloud.findViewById(R.id.download).performClick();
        await(() -> new File(root, "Dropbox/folder/inner.txt").exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("inner", read(new File(root, "Dropbox/folder/inner.txt")));
        // The downloaded one.txt becomes one(1).txt, and the local file keeps "local".
        assertEquals("1111", read(new File(root, "Dropbox/one(1).txt")));
        assertEquals("local", read(new File(root, "Dropbox/one.txt")));

        List<String> saved = new CopyOnWriteArrayList<String>();
        FileInfo one = (FileInfo) list().getAdapter().getItem(names().indexOf("one.txt"));
        // startDownload called directly reports each result together with the path it saved to.
        // Reading that path back confirms it holds the store's content.
        DropboxHelper.getInstance(cloud).startDownload(cloud, Arrays.asList(one), new File(root, "Dropbox").getPath(), (ok, path) -> saved.add(path));
        await(() -> saved.size() == 1);
        assertEquals("1111", read(new File(saved.get(0))));
    }

    @Test
    public void downloadOfAGonePathShowsItsErrorAndCancelStopsIt() throws Exception {
        signIn();
        // The folder is entered and left first, so its listing is known before inner.txt is
        // removed from the store. Downloading the folder then meets a path that is gone, and the
        // error names inner.txt.
        list().performItemClick(null, 0, 0);
        await(() -> names().equals(Arrays.asList("inner.txt")));
        cloud.onBackPressed();
        await(() -> names().size() == 3);
        new File(store.getRoot(), "folder/inner.txt").delete();
        check("folder");
        cloud.findViewById(R.id.download).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("inner.txt"));

        check("two.txt");
        // two.txt is removed after its row was listed, so its download fails and the toast names
        // it.
        new File(store.getRoot(), "two.txt").delete();
        cloud.findViewById(R.id.download).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("two.txt"));

        final List<Runnable> held = new ArrayList<Runnable>();
        // From here AsyncTasks are queued in held instead of being run, so cancel is pressed
        // before the download has started.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        check("one.txt");
        cloud.findViewById(R.id.download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btncancle).performClick();
        assertEquals(cloud.getString(R.string.cloud_dropbox_download_cancel), ShadowToast.getTextOfLatestToast());
        // The held task runs on another thread after the cancel; the dialog closes and no file is
        // written.
        Executors.newSingleThreadExecutor().execute(held.get(0));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(root, "Dropbox/one.txt").exists());

        // A cancel once the file is finished, while the dialog still shows, keeps it.
        check("one.txt");
        cloud.findViewById(R.id.download).performClick();
        // This time the second held task runs to the end before cancel is pressed. Idling the main
        // looper lets the finish handling run, and the file stays.
        held.get(1).run();
        ShadowDialog.getLatestDialog().findViewById(R.id.btncancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1111", read(new File(root, "Dropbox/one.txt")));
    }
}

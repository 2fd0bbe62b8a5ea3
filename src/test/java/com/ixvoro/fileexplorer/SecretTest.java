/*
 * Tests the password-protected secret folder: setting a password with a security question,
 * recovering with the answer, moving SD card entries in, and browsing, restoring and deleting
 * them. Every path through the gate goes through the main menu's second item and then a chain of
 * text dialogs answered by type, always acting on the newest dialog. Files are moved in from the
 * SD card tab with moveToSecret, which waits for the disk to change. Entries in the secret list
 * are then matched by their display names, not by their stored paths.
 */
package com.ixvoro.fileexplorer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvoro.fileexplorer.data.ConfidentialItem;
import com.ixvoro.fileexplorer.manager.FileInfoDatabase;
import com.ixvoro.fileexplorer.manager.SecretFileManager;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ouifd.wedgh.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixvoro.fileexplorer.SdCardTest.await;
import static com.ixvoro.fileexplorer.SdCardTest.read;
import static com.ixvoro.fileexplorer.SdCardTest.write;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The secret folder: the password gate, moving files in, and the secret list's actions.
 */
public class SecretTest extends AppTestCase {
    private File root;
    private FileExplorerTabActivity activity;

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory();
        activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
    }

    private void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        dialog.findViewById(R.id.btnok).performClick();
    }

    private String latestDialogTitle() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txttitle)).getText().toString();
    }

    private void openSecretMenu() {
        activity.findViewById(R.id.main_menu).performClick();
        // The second main-menu entry opens the secret folder, or its password prompts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }

    private ListView secretList() {
        return (ListView) activity.findViewById(R.id.secret_list);
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < secretList().getAdapter().getCount(); i++) {
            // Sorted so that assertions do not depend on the list's order; names that occur twice
            // stay in the list twice.
            names.add(((ConfidentialItem) secretList().getAdapter().getItem(i)).displayName);
        }
        java.util.Collections.sort(names);
        return names;
    }

    private int indexOf(String name) {
        for (int i = 0; i < secretList().getAdapter().getCount(); i++) {
            if (((ConfidentialItem) secretList().getAdapter().getItem(i)).displayName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void setPassword() {
        // With no password set yet, three prompts follow in order: the password, the security
        // question, then its answer.
        openSecretMenu();
        type("pw");
        type("Pet?");
        type("cat");
    }

    /** Moves the named files of the SD card root into the secret folder. */
    private void moveToSecret(String password, String... names) throws Exception {
        activity.showTab(FileUtils.SDCARD_TAB);
        ListView files = (ListView) activity.findViewById(R.id.file_list);
        ((FileViewActivity) activity.getTab(FileUtils.SDCARD_TAB)).navigateTo(root.getPath());
        for (String name : names) {
            files.getAdapter().getView(SdCardTest.indexOf(files, name), null, files).findViewById(R.id.file_checkbox).performClick();
        }
        activity.findViewById(R.id.secret).performClick();
        type(password);
        // Waits on the last name only, so callers list last a name that really leaves the root.
        await(() -> !new File(root, names[names.length - 1]).exists());
    }

    private void contextMenu(int position, int item) {
        // Lets posted UI work run for 100 ms so that the list has child views before one is
        // long-pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        secretList().showContextMenuForChild(secretList().getChildAt(position));
        // In the context menu, item 0 restores an entry to the SD card and item 1 deletes it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void passwordGateChecksPasswordAndRecoversWithTheAnswer() {
        setPassword();
        assertTrue(activity.findViewById(R.id.secret_layout).isShown());
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.secret_layout).isShown());

        openSecretMenu();
        type("wrong");
        assertEquals(activity.getString(R.string.secret_wrong_password), ShadowToast.getTextOfLatestToast());
        // A wrong password leads on to a prompt titled with the security question.
        assertEquals("Pet?", latestDialogTitle());
        type("dog");
        assertEquals(activity.getString(R.string.secret_wrong_answer), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.secret_layout).isShown());

        openSecretMenu();
        type("wrong");
        // The right answer is followed by a prompt for a new password, which replaces the old one.
        type("cat");
        type("pw2");
        assertTrue(activity.findViewById(R.id.secret_layout).isShown());
        assertTrue(SecretFileManager.getInstance().checkPassword("pw2"));
        assertFalse(SecretFileManager.getInstance().checkPassword("pw"));
    }

    @Test
    public void filesAndFoldersMoveInAndAreBrowsedUnderTheirNames() throws Exception {
        write(new File(root, "one.txt"), "1");
        write(new File(root, "two.txt"), "2");
        write(new File(root, "box/three.txt"), "3");
        setPassword();
        moveToSecret("pw", "one.txt", "two.txt", "box");
        assertFalse(new File(root, "one.txt").exists());
        assertFalse(new File(root, "box").exists());

        openSecretMenu();
        type("pw");
        assertEquals(Arrays.asList("box", "one.txt", "two.txt"), shownNames());
        int box = indexOf("box");
        secretList().performItemClick(null, box, box);
        assertEquals(Arrays.asList("three.txt"), shownNames());
        LinearLayout pathBar = (LinearLayout) activity.findViewById(R.id.secret_path_bar);
        // Inside box the path bar has two entries; both back and its first entry return to the
        // three top-level entries.
        assertEquals(2, pathBar.getChildCount());
        activity.onBackPressed();
        assertEquals(3, shownNames().size());
        secretList().performItemClick(null, box, box);
        pathBar.getChildAt(0).performClick();
        assertEquals(3, shownNames().size());

        write(new File(root, "box/four.txt"), "4");
        moveToSecret("pw", "box");
        openSecretMenu();
        type("pw");
        // Moving a second box in keeps both; two entries share the display name.
        assertEquals(Arrays.asList("box", "box", "one.txt", "two.txt"), shownNames());

        // A folder whose secret name is too long to be made stays where it was, with its file.
        activity.onBackPressed();
        // A 240-character name is used; the test expects the folder to stay on the SD card with
        // its file.
        String longName = "n".repeat(240);
        write(new File(root, longName + "/kept.txt"), "kept");
        write(new File(root, "last.txt"), "last");
        // last.txt is listed last so that the wait in moveToSecret ends on a file that does leave
        // the root.
        moveToSecret("pw", longName, "last.txt");
        assertEquals("kept", read(new File(root, longName + "/kept.txt")));
    }

    @Test
    public void openUnsecretDeleteAndClearTemp() throws Exception {
        write(new File(root, "one.txt"), "first");
        write(new File(root, "two.txt"), "second");
        write(new File(root, "three.txt"), "third");
        write(new File(root, "memo"), "note");
        write(new File(root, "box/inner.txt"), "inside");
        setPassword();
        moveToSecret("pw", "one.txt", "two.txt", "memo", "box", "three.txt");
        openSecretMenu();
        type("pw");

        int one = indexOf("one.txt");
        secretList().performItemClick(null, one, one);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Opening a secret file starts a viewer on a temporary copy that keeps its shown name.
        File temp = new File(view.getData().getPath());
        assertEquals("one.txt", temp.getName());
        assertEquals("first", read(temp));

        write(new File(root, "two.txt"), "taken");
        contextMenu(indexOf("two.txt"), 0);
        // two.txt is taken on the SD card, so the restored file becomes two_1.txt and the existing
        // file is untouched; a name without an extension, like memo, gets _1 appended.
        assertEquals("second", read(new File(root, "two_1.txt")));
        assertEquals("taken", read(new File(root, "two.txt")));
        // A restored entry drops out of the secret list.
        assertEquals(-1, indexOf("two.txt"));
        write(new File(root, "memo"), "taken");
        contextMenu(indexOf("memo"), 0);
        assertEquals("note", read(new File(root, "memo_1")));
        // A folder that can't be restored, since a file now has its name, stays secret.
        write(new File(root, "box"), "in the way");
        contextMenu(indexOf("box"), 0);
        assertNotEquals(-1, indexOf("box"));
        new File(root, "box").delete();
        contextMenu(indexOf("box"), 0);
        assertEquals("inside", read(new File(root, "box/inner.txt")));
        assertEquals(-1, indexOf("box"));

        // The item is read before deletion so that its stored path, and the ".info" file beside
        // it, can be checked afterwards.
        ConfidentialItem three = (ConfidentialItem) secretList().getAdapter().getItem(indexOf("three.txt"));
        contextMenu(indexOf("three.txt"), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
        assertFalse(new File(three.path).exists());
        assertFalse(new File(three.path + ".info").exists());

        activity.onBackPressed();
        // Leaving the secret view removes the temporary copy made for viewing.
        assertFalse(temp.exists());
    }

    @Test
    public void keyFileRestoresThePasswordSettings() throws Exception {
        setPassword();
        activity.onBackPressed();
        // Clearing the settings rows and restarting leaves the key file as the only place the
        // password can be restored from; the old password is then expected to unlock the folder.
        FileInfoDatabase.getInstance(activity).getWritableDb().delete("settings", null, null);
        resetApp();
        activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        assertTrue(SecretFileManager.getInstance().hasPassword());
        openSecretMenu();
        type("pw");
        assertTrue(activity.findViewById(R.id.secret_layout).isShown());
    }
}

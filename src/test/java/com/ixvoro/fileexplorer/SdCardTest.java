package com.ixvoro.fileexplorer;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.manager.FavoriteDbHelper;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ouifd.wedgh.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SD card tab: browsing, the operation bar and its more-menu, and OperationActivity.
 */
public class SdCardTest extends AppTestCase {
    private File root;
    private FileExplorerTabActivity activity;
    private ListView list;

    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Before
    public void setUp() throws IOException {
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

    private int indexOf(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileInfo) list.getAdapter().getItem(i)).fileName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private View row(String name) {
        return list.getAdapter().getView(indexOf(name), null, list);
    }

    private void open(String name) {
        int index = indexOf(name);
        list.performItemClick(row(name), index, index);
    }

    private void check(String... names) {
        for (String name : names) {
            row(name).findViewById(R.id.file_checkbox).performClick();
        }
    }


    /** Waits for FileOperation's background task, then runs what it posted to the UI thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void browseEntersListsAndGoesBack() {
        open("docs");
        assertEquals(new File(root, "docs").getPath(), sdCard().getBrowser().getCurrentPath());
        View row = row("a.txt");
        assertEquals("5 B", ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.modified_time)).getText().toString().isEmpty());
        assertEquals("1 " + activity.getString(R.string.item), ((TextView) row("sub").findViewById(R.id.file_count)).getText().toString());
        open("sub");
        assertEquals(0, indexOf("c.txt"));
        activity.onBackPressed();
        assertEquals(new File(root, "docs").getPath(), sdCard().getBrowser().getCurrentPath());
        open("sub");
        LinearLayout pathBar = (LinearLayout) activity.findViewById(R.id.path_bar);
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

    @Test
    public void copyThroughOperationActivityKeepsOriginalsAndPicksFreeNames() throws Exception {
        write(new File(root, "target/a.txt"), "old");
        open("docs");
        check("a.txt", "b.txt");
        activity.findViewById(R.id.copy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("operation", 0));
        OperationActivity pick = Robolectric.buildActivity(OperationActivity.class, intent).setup().get();
        ListView pickList = (ListView) pick.findViewById(R.id.file_list);
        assertEquals(View.GONE, pickList.getAdapter().getView(0, null, pickList).findViewById(R.id.file_checkbox).getVisibility());
        int target = -1;
        for (int i = 0; i < pickList.getAdapter().getCount(); i++) {
            if (((FileInfo) pickList.getAdapter().getItem(i)).fileName.equals("target")) {
                target = i;
            }
        }
        pickList.performItemClick(null, target, target);
        pick.findViewById(R.id.paste).performClick();
        settle();
        assertTrue(pick.isFinishing());
        assertEquals("alpha", read(new File(root, "target/a 1.txt")));
        assertEquals("old", read(new File(root, "target/a.txt")));
        assertEquals("bravo", read(new File(root, "target/b.txt")));
        assertTrue(new File(root, "docs/a.txt").exists());
    }
}

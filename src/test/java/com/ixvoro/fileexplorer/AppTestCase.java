/*
 * Base for the test classes here. Before each test it marks external storage as mounted and, by
 * reflection, sets each listed static singleton field to null. It also empties the cloud listing
 * cache, so objects built by an earlier test do not carry over.
 */
package com.ixvoro.fileexplorer;

import android.os.Environment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Runs each test as a fresh process would: external storage mounted and the app's singletons
 * and the cloud listing cache, which Robolectric keeps between tests, cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Pairs of class name and static field name. A renamed class or field makes the reflection
     * below throw, which fails every test in every subclass.
     */
    private static final String[][] SINGLETONS = {
            {"com.ixvoro.fileexplorer.manager.FileInfoDatabase", "instance"},
            {"com.ixvoro.fileexplorer.manager.AppDataManager", "instance"},
            {"com.ixvoro.fileexplorer.manager.FavoriteDbHelper", "instance"},
            {"com.ixvoro.fileexplorer.manager.RecentList", "instance"},
            {"com.ixvoro.fileexplorer.manager.SecretFileManager", "instance"},
            {"com.ixvoro.fileexplorer.cloud.dropbox.DropboxHelper", "instance"},
            {"com.ixvoro.fileexplorer.util.MediaScanner", "instance"},
    };

    @Before
    public void resetApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // The receiver is null because these fields are static.
            field.set(null, null);
        }
        // The cache is emptied in place rather than replaced. If the field held null, the clear
        // call below would throw.
        Field cache = Class.forName("com.ixvoro.fileexplorer.cloud.dropbox.DropboxHelper").getDeclaredField("entryCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}

/*
 * Takes a screenshot of the app: with external storage marked mounted, it launches
 * FileExplorerTabActivity and draws its whole window into a PNG file.
 */
package com.ixvoro.fileexplorer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command: the host's part only. Mounts external storage, launches
 * FileExplorerTabActivity and saves a PNG of its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Storage is marked mounted before the activity is built, so the screen starts as it would
        // with a card present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // setup() has already laid out the window, so the decor view has real width and height to
        // size the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The system property start.png overrides the default target/start.png; making the path
        // absolute lets the printed location be found from anywhere.
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved to " + png);
    }
}

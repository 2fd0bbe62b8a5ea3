/*
 * Starts the tab activity under Robolectric and checks that startup configures analytics and the
 * upgrade prompts. It reads the messages logged under the "Analytics" tag and the static fields of
 * the upgrade library. It also checks that resume, pause and a recorded event each produce their
 * own log line.
 */
package com.ixvoro.fileexplorer;

import com.ouifd.wedgh.R;
import com.talmetec.ChannelHelper;
import com.tencent.bugly.beta.Beta;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Analytics and Bugly's upgrade setup from the start, and the analytics calls of an activity.
 */
public class AnalyticsTest extends AppTestCase {

    /**
     * Collects the text of every log item written with the Analytics tag so far. Each check calls
     * it again because later steps append more lines.
     */
    private static List<String> analyticsLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startConfiguresAnalyticsAndUpgrade() {
        // setup runs create, start and resume, so the resume line is already logged by the time of
        // the check below.
        ActivityController<FileExplorerTabActivity> controller = Robolectric.buildActivity(FileExplorerTabActivity.class).setup();
        FileExplorerTabActivity activity = controller.get();
        assertTrue(analyticsLog().contains("start appKey=YOUR_APP_KEY channel=official"));
        assertEquals(activity.getString(R.string.about_latest_version), Beta.strToastYourAreTheLatestVersion);
        assertEquals(activity.getString(R.string.check_new_version_fail), Beta.strToastCheckUpgradeError);
        assertEquals(R.drawable.icon, Beta.largeIconId);
        assertEquals(3000, Beta.initDelay);
        assertTrue(Beta.canShowUpgradeActs.contains(FileExplorerTabActivity.class));
        assertTrue(analyticsLog().contains("onResume FileExplorerTabActivity"));

        ChannelHelper.recordEvent(activity, 42);
        assertTrue(analyticsLog().contains("onEvent 42"));
        // Pausing must add its own line after the event line, so the pause check comes last.
        controller.pause();
        assertTrue(analyticsLog().contains("onPause FileExplorerTabActivity"));
    }
}

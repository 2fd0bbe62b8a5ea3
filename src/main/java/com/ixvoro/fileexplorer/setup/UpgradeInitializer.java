/*
 * Sets up Bugly reporting and its Beta upgrade checks at application start. The strategy gets its
 * channel id from ChannelHelper. Beta's toast texts and upgrade options are assigned before
 * Bugly.init, so they are in place when it runs, and the app id string is passed to init.
 */
package com.ixvoro.fileexplorer.setup;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.talmetec.ChannelHelper;
import com.ixvoro.fileexplorer.FileExplorerTabActivity;
import com.ouifd.wedgh.R;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;

public class UpgradeInitializer {
    public static void init(Application context) {
        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel(ChannelHelper.readChannelId(context));

        configureToasts(context);
        configureBeta();

        String bugly = "YOUR_BUGLY_APP_ID";
        Bugly.init(context, bugly, false, strategy);
    }

    private static void configureToasts(Context context) {
        Beta.strToastYourAreTheLatestVersion = context.getString(R.string.about_latest_version);
        Beta.strToastCheckUpgradeError = context.getString(R.string.check_new_version_fail);
    }

    private static void configureBeta() {
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = true;
        // 3 * 1000 gives 3000, three seconds written in milliseconds.
        Beta.initDelay = 3 * 1000;
        Beta.largeIconId = R.drawable.icon;
        Beta.smallIconId = R.drawable.icon;
        Beta.defaultBannerId = R.drawable.icon;
        // Downloads go to the shared public Downloads directory.
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Beta.showInterruptedStrategy = false;
        // FileExplorerTabActivity is the one activity this code adds to Beta.canShowUpgradeActs.
        Beta.canShowUpgradeActs.add(FileExplorerTabActivity.class);
    }
}

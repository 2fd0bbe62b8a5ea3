/*
 * Queries every activity in the launcher category and keeps one entry per package, dropping system
 * apps unless asked. Each AppInfo goes to the listener synchronously as soon as it is built.
 */
package com.ixvoro.fileexplorer.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ixvoro.fileexplorer.data.AppInfo;

import java.util.HashSet;

/**
 * Loads the launchable apps from the PackageManager and reports them one by one.
 */
public class AppLoader {

    public interface AppLoadListener {
        void onAppLoaded(AppInfo appInfo);
    }

    public void loadApps(Context context, boolean includeSystem, AppLoadListener listener) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HashSet<String> seen = new HashSet<String>();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo app = resolveInfo.activityInfo.applicationInfo;
            // seen.add fails for a package already handled, so apps with several launcher
            // activities appear once; system packages are recorded before being skipped.
            if (!seen.add(app.packageName) || (!includeSystem && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.setLabel(app.loadLabel(pm).toString());
            info.setIcon(app.loadIcon(pm));
            info.setPackageName(app.packageName);
            info.setApkPath(app.sourceDir);
            try {
                // If this lookup fails, the version stays unset and the app is still reported.
                info.setVersion(pm.getPackageInfo(app.packageName, 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            listener.onAppLoaded(info);
        }
    }
}

/*
 * Plain holder for one installed app's label, icon, package name, APK path, version and selection
 * flag. Every field starts null or false and is set only through its setter, with no checks, so
 * callers fill in just what they know.
 */
package com.ixvoro.fileexplorer.data;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String label;
    private Drawable icon;
    private boolean selected;
    private String packageName;
    private String apkPath;
    private String version;


    public String getLabel() {
        return label;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}

/*
 * Path constants fixed at class load: the external storage root, the app folder and its update
 * subfolder under it, and FileUtils' temp path.
 */
package com.ixvoro.fileexplorer.util;

import android.os.Environment;

public abstract class StoragePaths
{
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** 应用文件路径 */
    public static final String APP_PATH = StoragePaths.ROOT_PATH
            + "/MrFile";
    /** 升级文件临时路径 */
    public static final String UPDATE_PATH = APP_PATH + "/updateFile";
    
    public static final String TEMP_PATH = FileUtils.getTempPath();
    
}

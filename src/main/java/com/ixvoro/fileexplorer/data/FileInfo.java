package com.ixvoro.fileexplorer.data;

import com.ixvoro.fileexplorer.manager.FileCategories;

import java.io.Serializable;

/**
 * One file or folder, local or in the cloud. Serializable so a selection can travel in an Intent.
 */
public class FileInfo implements Serializable {
    public String fileName;
    public String filePath;
    public long fileSize;
    public boolean isDir;
    public long modifiedDate;
    public int count;
    public boolean selected;
    public boolean isEmptyItem;
    public boolean hideCount;
    public String sizeText;
    public long mediaId;
    public FileCategories.CategoryType category;
    public boolean isCloudFile;
    public boolean isDeleted;
    public boolean readOnly;
}

package com.ixvoro.fileexplorer;

/**
 * The Dropbox screen: a FileExplorerTabActivity showing one cloud browser.
 */
public class FileCloudActivity extends FileExplorerTabActivity {
}

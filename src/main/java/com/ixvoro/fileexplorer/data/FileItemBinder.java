/*
 * Fills one file-list row from a FileInfo, and handles the row's checkbox clicks and the operation
 * bar's buttons. bindFileItem switches the row between an empty placeholder and the real layout,
 * then sets checkbox, name, item count, date, size and icon, and stores the FileInfo in the
 * checkbox tag. FileItemClickListener reads that tag back on a click, flips the selection through
 * the FileBrowser, and shows the operation bar only while something is selected. Its constructor
 * wires the bar's upload, download, copy, move, delete and more buttons to the same browser.
 */
package com.ixvoro.fileexplorer.data;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.fileexplorer.FileBrowser;
import com.ixvoro.fileexplorer.FileCloudActivity;
import com.ixvoro.fileexplorer.FileExplorerTabActivity;
import com.ixvoro.fileexplorer.OperationActivity;
import com.ixvoro.fileexplorer.manager.FileIconManager;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ixvoro.fileexplorer.util.GroupPopupUtils;
import com.ouifd.wedgh.R;

import java.util.ArrayList;

public class FileItemBinder {

    /**
     * Overwritten by each bindFileItem call, so it holds the context of the latest bind; it
     * supplies the "item" suffix on folder counts.
     */
    private static Context appContext;

    /**
     * Rows are recycled views, so each branch sets visibility explicitly. A null FileInfo, or one
     * marked isEmptyItem, shows only the placeholder and returns before any other view is touched.
     */
    public static void bindFileItem(Context context, View convertView, FileInfo fileInfo,
                                    FileIconManager fileIconManager, FileBrowser fileBrowser) {
        appContext = context;
        if (fileInfo == null || fileInfo.isEmptyItem) {
            convertView.findViewById(R.id.empty_file_item).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout_file_item).setVisibility(View.GONE);
            return;
        }
        convertView.findViewById(R.id.empty_file_item).setVisibility(View.GONE);
        convertView.findViewById(R.id.layout_file_item).setVisibility(View.VISIBLE);

        // When the browser asks for it, the row's flag is replaced by the browser's own selection,
        // looked up by filePath, so the row matches the browser rather than an older FileInfo
        // state.
        if (fileBrowser.shouldSyncSelection()) {
            fileInfo.selected = fileBrowser.isFileSelected(fileInfo.filePath);
        }
        ImageView checkBox = (ImageView) convertView.findViewById(R.id.file_checkbox);
        // In Pick mode the checkbox is hidden, and neither its tag nor the row's selected state is
        // set.
        if (fileBrowser.getBrowseMode() == FileBrowser.BrowseMode.Pick) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(fileBrowser.canShowCheckBox() ? View.VISIBLE : View.GONE);
            checkBox.setImageResource(fileInfo.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
            // The click listener recovers the FileInfo from this tag, so the tag must be set
            // before a click can arrive.
            checkBox.setTag(fileInfo);
            convertView.setSelected(fileInfo.selected);
        }
        FileUtils.setText(convertView, R.id.file_name, fileInfo.fileName);
        // When hideCount is set, the count view keeps whatever text and visibility it had. For a
        // folder with count 3 the text is "3 " plus the item string; a file gets "", which hides
        // the view.
        if (!fileInfo.hideCount) {
            FileUtils.setText(convertView, R.id.file_count, fileInfo.isDir ? (fileInfo.count + " " + appContext.getString(R.string.item)) : "");
            TextView fileCount = (TextView) convertView.findViewById(R.id.file_count);
            if (fileCount.getText().equals("")) {
                fileCount.setVisibility(View.GONE);
            } else {
                fileCount.setVisibility(View.VISIBLE);
            }
        }

        FileUtils.setText(convertView, R.id.modified_time, FileUtils.formatDate(context, fileInfo.modifiedDate));
        // A non-empty precomputed sizeText wins over formatting fileSize; folders show an empty
        // size either way.
        if (fileInfo.sizeText == null || fileInfo.sizeText.isEmpty()) {
            FileUtils.setText(convertView, R.id.file_size, fileInfo.isDir ? ""
                    : FileUtils.formatSize(fileInfo.fileSize));
        } else {
            FileUtils.setText(convertView, R.id.file_size, fileInfo.isDir ? "" : fileInfo.sizeText);
        }

        ImageView fileImage = (ImageView) convertView.findViewById(R.id.file_image);
        ImageView imageFrame = (ImageView) convertView.findViewById(R.id.file_image_frame);
        // Folders get the fixed folder drawable with the frame hidden; for files, both views are
        // left to FileIconManager.
        if (fileInfo.isDir) {
            imageFrame.setVisibility(View.GONE);
            fileImage.setImageResource(R.drawable.folder);
        } else {
            fileIconManager.setIcon(fileInfo, fileImage, imageFrame);
        }
    }

    /**
     * Click handler for a row, built with the hosting context and the browser whose selection it
     * edits.
     */
    public static class FileItemClickListener implements View.OnClickListener {

        private Context context;
        private FileBrowser browser;

        /**
         * Creating the listener already updates the operation bar and rewires its buttons when the
         * context is a FileExplorerTabActivity. The showOperationBar argument is true only when
         * the browser's activity is a FileCloudActivity.
         */
        public FileItemClickListener(Context context, FileBrowser browser) {
            this.context = context;
            this.browser = browser;

            if (context instanceof FileExplorerTabActivity) {
                if (browser.getSelectedFiles().size() == 0) {
                    ((FileExplorerTabActivity) context).hideOperationBar();
                } else {
                    ((FileExplorerTabActivity) context).showOperationBar(browser.getActivity() instanceof FileCloudActivity);
                }
                setupActionButtons(((FileExplorerTabActivity) context).getOperationBar());
            }
        }

        /**
         * Replaces the click listeners on the bar's buttons, so calling it again with another
         * browser redirects every button to that browser. Upload passes code 20 and download
         * passes code 19 to onOperation.
         */
        public void setupActionButtons(LinearLayout actionButtonLayout) {
            actionButtonLayout.findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    browser.onOperation(20);
                }
            });

            actionButtonLayout.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    browser.onOperation(19);
                }
            });

            actionButtonLayout.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OperationActivity receives the operation code in the "operation" extra (1
                    // here for copy, 2 in the move button) and the browser's selected files in
                    // "data".
                    Intent intent = new Intent(context, OperationActivity.class);
                    intent.putExtra("operation", 1);
                    intent.putExtra("data", browser.getSelectedFiles());
                    context.startActivity(intent);
                }
            });

            actionButtonLayout.findViewById(R.id.move).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OperationActivity.class);
                    intent.putExtra("operation", 2);
                    intent.putExtra("data", browser.getSelectedFiles());
                    context.startActivity(intent);
                }
            });

            actionButtonLayout.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast below is reached only through the constructor, which calls
                    // setupActionButtons only after checking that the context is a
                    // FileExplorerTabActivity.
                    browser.deleteSelected();
                    ((FileExplorerTabActivity) context).hideOperationBar();
                }
            });

            actionButtonLayout.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rename, share, favorite and new folder are offered on every open; the id in
                    // each GroupInfo is what the switch below dispatches on.
                    final ArrayList<GroupInfo> items = new ArrayList<>();
                    items.add(new GroupInfo(2, R.string.rename, R.drawable.enmu_rename));
                    items.add(new GroupInfo(4, R.string.sharefile, R.drawable.enmu_share));
                    items.add(new GroupInfo(5, R.string.category_favorite, R.drawable.enmu_favorite));
                    items.add(new GroupInfo(7, R.string.operation_create_folder, R.drawable.enmu_new));

                    // With one selected archive the extra entry is decompression (id 9). With one
                    // non-archive, or two or more files, it is compression (id 10). With nothing
                    // selected, neither is added.
                    int selects = browser.getSelectedFiles().size();
                    if (selects > 0) {
                        // only a single selected archive offers decompression
                        boolean archive = selects > 1 ? false : FileUtils.isArchive(
                                browser.getSelectedFiles().get(0).filePath);
                        if (archive){
                            items.add(new GroupInfo(9, R.string.decompression, R.drawable.enmu_zip));
                        }else{
                            items.add(new GroupInfo(10, R.string.compression, R.drawable.enmu_zip));
                        }
                    }

                    GroupPopupUtils.showGroupPopup(items, v, context, new GroupPopupUtils.GroupItemCallback() {
                        @Override
                        public void onItemSelected(View view, int index) {
                            // Dispatches on the item's id rather than its position, so reordering
                            // the list above keeps each action tied to its entry.
                            switch (items.get(index).getId()) {
                                case 2:
                                    browser.renameSelected();
                                    break;
                                case 7:
                                    browser.createFolder();
                                    break;
                                case 8:
                                    browser.createLink();
                                    break;
                                case 4:
                                    browser.shareSelected();
                                    break;
                                case 5:
                                    browser.addToFavorite();
                                    break;
                                case 6:
                                    browser.createShortcut();
                                    break;
                                case 10:
                                    browser.compressSelected();
                                    break;
                                case 9:
                                    browser.decompressSelected();
                                    break;
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            });
        }

        @Override
        public void onClick(View view) {
            // The view passed in is the row; its checkbox tag holds the FileInfo stored by
            // bindFileItem.
            ImageView checkBox = (ImageView) view.findViewById(R.id.file_checkbox);
            assert (checkBox != null && checkBox.getTag() != null);
            FileInfo fileInfo = (FileInfo) checkBox.getTag();
            // The flag is flipped before asking the browser, so onFileChecked sees the new state.
            fileInfo.selected = !fileInfo.selected;
            if (browser.onFileChecked(fileInfo, view)) {
                checkBox.setImageResource(fileInfo.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
            } else {
                // the browser rejected the change, so revert it
                fileInfo.selected = !fileInfo.selected;
            }
            // Runs whether or not the change was accepted, so the bar follows the browser's
            // current selection count.
            if (context instanceof FileExplorerTabActivity) {
                if (browser.getSelectedFiles().size() == 0) {
                    ((FileExplorerTabActivity) context).hideOperationBar();
                } else {
                    ((FileExplorerTabActivity) context).showOperationBar(browser.getActivity() instanceof FileCloudActivity);
                }
            }
        }
    }
}

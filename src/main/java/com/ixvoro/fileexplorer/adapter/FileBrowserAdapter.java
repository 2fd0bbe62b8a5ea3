/*
 * Binds FileRecord rows into the file browser item layout, showing a name, modified time, size and
 * icon from each record's FileInfo. The record's name is shown when set, otherwise the file name.
 * Every row except the last draws a divider line, and the file count view is always hidden.
 * Directories get the favorite folder drawable. File icons and frames are set through the
 * FileIconManager passed in.
 */
package com.ixvoro.fileexplorer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.data.FileRecord;
import com.ixvoro.fileexplorer.manager.FileIconManager;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ouifd.wedgh.R;

import java.util.List;

/**
 * ArrayAdapter over FileRecord rows. A non-null record name takes precedence over info.fileName.
 */
public class FileBrowserAdapter extends ArrayAdapter<FileRecord> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Used only for files. Directory icons are set directly.
     */
    private FileIconManager iconManager;

    public FileBrowserAdapter(Context context, int viewResourceId, List<FileRecord> objects, FileIconManager iconManager) {
        super(context, viewResourceId, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.iconManager = iconManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given. Otherwise it inflates against the parent
        // without attaching it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_browser_item,
                    parent, false);
        }
        FileRecord fileRecord = getItem(position);

        FileInfo item = fileRecord.info;

        // The last row has no divider line
        View line = convertView.findViewById(R.id.line);
        // With 5 rows, only position 4 hides the line. Both branches set the visibility, so a
        // recycled former last row gets its line back.
        if (position == getCount() - 1) {
            line.setVisibility(View.INVISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        String display = fileRecord.name != null ? fileRecord.name : item.fileName;
        FileUtils.setText(convertView, R.id.file_name, display);

        // A modifiedDate of zero or less hides the time view.
        if (item.modifiedDate > 0) {
            String text = FileUtils.formatDate(context, item.modifiedDate);
            FileUtils.setText(convertView, R.id.modified_time, text);
            convertView.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.modified_time).setVisibility(View.GONE);
        }
        convertView.findViewById(R.id.modified_time).setVisibility(item.modifiedDate > 0 ? View.VISIBLE : View.GONE);

        // Directories show no size. Files make the size view visible again, since a recycled row
        // may have hidden it.
        if (item.isDir) {
            convertView.findViewById(R.id.file_size).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
            String text = FileUtils.formatSize(item.fileSize);
            FileUtils.setText(convertView, R.id.file_size, text);
        }
        // The count view stays hidden for every row, whatever the item type.
        convertView.findViewById(R.id.file_count).setVisibility(View.GONE);

        ImageView icon = (ImageView) convertView.findViewById(R.id.file_image);
        ImageView frame = (ImageView) convertView.findViewById(R.id.file_image_frame);
        // The position is stored as a boxed Integer tag on the icon view.
        icon.setTag(Integer.valueOf(position));

        // A directory shows the favorite folder drawable with its frame hidden. A file is passed
        // to iconManager.setIcon.
        if (item.isDir) {
            frame.setVisibility(View.GONE);
            icon.setImageResource(R.drawable.folder_fav);
        } else {
            iconManager.setIcon(item, icon, frame);
        }
        return convertView;
    }
}

/*
 * Binds ConfidentialItem rows to a list layout, showing a name, modified time, size and icon taken
 * from each item's FileInfo. The shown name is the item's displayName when set, otherwise the
 * file's own name. A file's icon is looked up from the extension of that shown name rather than
 * the stored file name. Directories always show the folder drawable and hide the icon frame.
 */
package com.ixvoro.fileexplorer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ixvoro.fileexplorer.data.ConfidentialItem;
import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.manager.FileIconManager;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ouifd.wedgh.R;

import java.util.List;

public class ConfidentialFileAdapter extends ArrayAdapter<ConfidentialItem> {
    private Context context;
    private LayoutInflater inflater;
    private FileIconManager iconManager;

    public ConfidentialFileAdapter(Context context, int viewResourceId, List<ConfidentialItem> objects, FileIconManager iconManager) {
        super(context, viewResourceId, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.iconManager = iconManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycles the row when possible. Inflating against the parent without attaching it lets
        // the row take the parent's layout params.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.confidential_item,
                    parent, false);
        }
        ConfidentialItem confidentialItem = getItem(position);

        FileInfo item = confidentialItem.info;

        // For example, an item with displayName "notes.txt" over a file stored under another name
        // shows "notes.txt" and gets the icon for "txt".
        String display = confidentialItem.displayName != null ? confidentialItem.displayName : item.fileName;
        FileUtils.setText(convertView, R.id.file_name, display);

        // A modifiedDate of zero or less hides the time view instead of showing a formatted date.
        if (item.modifiedDate > 0) {
            String text = FileUtils.formatDate(context, item.modifiedDate);
            FileUtils.setText(convertView, R.id.modified_time, text);
            convertView.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.modified_time).setVisibility(View.GONE);
        }
        convertView.findViewById(R.id.modified_time).setVisibility(item.modifiedDate > 0 ? View.VISIBLE : View.GONE);

        // Directories show no size. For files, the size view is made visible again, because a
        // recycled row may have hidden it.
        if (item.isDir) {
            convertView.findViewById(R.id.file_size).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
            String text = FileUtils.formatSize(item.fileSize);
            FileUtils.setText(convertView, R.id.file_size, text);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.file_image);
        ImageView frame = (ImageView) convertView.findViewById(R.id.file_image_frame);
        // The row position is stored as a boxed Integer on the icon view and can be read back with
        // getTag().
        icon.setTag(Integer.valueOf(position));

        // For directories, the frame is hidden and the folder drawable is used.
        if (item.isDir) {
            frame.setVisibility(View.GONE);
            icon.setImageResource(R.drawable.folder);
        } else {
            // The file icon is chosen from the extension of the name shown.
            icon.setImageResource(FileIconManager.getIconResource(FileUtils.getExtension(display)));
        }
        return convertView;
    }
}

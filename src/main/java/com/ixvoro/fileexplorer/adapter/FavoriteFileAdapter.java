/*
 * Binds FileEntry rows into the file browser item layout, showing a name, modified time, size and
 * icon from each entry's FileInfo. The entry's name is shown when set, otherwise the file name.
 * Directories get the favorite folder drawable and hide the icon frame. Files have their icon and
 * frame set through the FileIconManager passed in.
 */
package com.ixvoro.fileexplorer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ixvoro.fileexplorer.data.FileEntry;
import com.ixvoro.fileexplorer.data.FileInfo;
import com.ixvoro.fileexplorer.manager.FileIconManager;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ouifd.wedgh.R;

import java.util.List;

/**
 * ArrayAdapter over FileEntry rows. A non-null entry name takes precedence over info.fileName.
 */
public class FavoriteFileAdapter extends ArrayAdapter<FileEntry> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Used only for files. Directory icons are set directly.
     */
    private FileIconManager iconManager;

    public FavoriteFileAdapter(Context context, int idTextViewResId, List<FileEntry> objects, FileIconManager iconManager) {
        super(context, idTextViewResId, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.iconManager = iconManager;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        
        // Reuses a recycled row when one is given. Otherwise it inflates against the parent
        // without attaching it.
        if (view == null) {
            view = inflater.inflate(R.layout.file_browser_item, parent, false);
        }
        
        FileEntry favoriteEntry = getItem(position);
        FileInfo info = favoriteEntry.info;
        
        String display = favoriteEntry.name != null ? favoriteEntry.name : info.fileName;
        FileUtils.setText(view, R.id.file_name, display);

        // A modifiedDate of zero or less hides the time view.
        if (info.modifiedDate > 0) {
            String text = FileUtils.formatDate(context, info.modifiedDate);
            FileUtils.setText(view, R.id.modified_time, text);
            view.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.modified_time).setVisibility(View.GONE);
        }
        view.findViewById(R.id.modified_time).setVisibility(info.modifiedDate > 0 ? View.VISIBLE : View.GONE);
        
        // Directories show no size. Files make the size view visible again, since a recycled row
        // may have hidden it.
        if (info.isDir) {
            view.findViewById(R.id.file_size).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
            String text = FileUtils.formatSize(info.fileSize);
            FileUtils.setText(view, R.id.file_size, text);
        }
        
        ImageView icon = (ImageView) view.findViewById(R.id.file_image);
        ImageView frame = (ImageView) view.findViewById(R.id.file_image_frame);
        // The position is stored as a boxed Integer tag on the icon view, where it can be read
        // back with getTag().
        icon.setTag(Integer.valueOf(position));

        // A directory shows the favorite folder drawable with its frame hidden. A file is handed
        // to iconManager.setIcon along with both views.
        if (info.isDir) {
            frame.setVisibility(View.GONE);
            icon.setImageResource(R.drawable.folder_fav);
        } else {
            iconManager.setIcon(info, icon, frame);
        }
        return view;
    }

}

/*
 * Shows NamedPath entries as single text cells, each displaying the entry's name. An empty name is
 * shown as a slash label. Rows are recycled, and the text view is looked up again on each bind.
 */
package com.ixvoro.fileexplorer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvoro.fileexplorer.data.NamedPath;
import com.ouifd.wedgh.R;

import java.util.ArrayList;

public class PathAdapter extends BaseAdapter {
    /**
     * The caller's list is stored by reference, not copied.
     */
    private ArrayList<NamedPath> items;
    private LayoutInflater inflater;
    private Context context;
    private int selectedPosition = -1;

    public PathAdapter(Context context, ArrayList<NamedPath> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public NamedPath getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class PathViewHolder {
        TextView pathName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PathViewHolder holder;
        // A new row gets an empty holder on its tag. A recycled row reads that holder back.
        if (convertView == null) {
            holder = new PathViewHolder();
            convertView = inflater.inflate(R.layout.horizonta_item, null);
            convertView.setTag(holder);
        } else {
            holder = (PathViewHolder) convertView.getTag();
        }
        // The text view is resolved here on every bind, which fills the holder even for rows just
        // inflated.
        holder.pathName = (TextView) convertView.findViewById(R.id.path_name);
        String name = items.get(position).getName();
        // An empty name stands for the root
        String showname = "".equals(name) ? "  /  " : name;
        holder.pathName.setText(showname);
        return convertView;
    }

}

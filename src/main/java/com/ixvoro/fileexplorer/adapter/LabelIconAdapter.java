/*
 * Binds GroupInfo items into a caller-chosen layout, showing each item's title in the name view
 * and its icon in the icon view. Row views are recycled through a holder kept on their tag.
 */
package com.ixvoro.fileexplorer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.fileexplorer.data.GroupInfo;
import com.ouifd.wedgh.R;

import java.util.ArrayList;

public class LabelIconAdapter extends BaseAdapter {

    /**
     * The caller's list is stored by reference, not copied.
     */
    private ArrayList<GroupInfo> items;
    private int layoutid;
    private Context context;
    private LayoutInflater inflater;

    public LabelIconAdapter(Context context, ArrayList<GroupInfo> items,
            int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutid = layoutId;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class LabelViewHolder {
        TextView label;
        ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelViewHolder holder;
        // A new row caches its label and icon views in a holder. A recycled row reads that holder
        // back from its tag.
        if (convertView == null) {
            holder = new LabelViewHolder();
            // Inflated without a parent, so the layout root's own layout params are not applied.
            convertView = inflater.inflate(layoutid, null);
            holder.label = (TextView) convertView.findViewById(R.id.name);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }

        // The title and icon are reset on every bind, so recycled rows show the current item.
        holder.label.setText(items.get(position).getTitle());
        holder.icon.setImageResource(items.get(position).getIcon());
        return convertView;
    }

}

/*
 * Binds GroupInfo items, each with a title and an icon, into a layout chosen by the caller. Each
 * cell shows a divider line on one side, alternating by whether its position is odd or even. Row
 * views are recycled through a holder kept on the view's tag.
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

public class DividedLabelAdapter extends BaseAdapter {

    /**
     * The caller's list is stored by reference, so it must stay in step with notifications sent to
     * the adapter.
     */
    private ArrayList<GroupInfo> categories;
    private int layoutid;
    private Context context;
    private LayoutInflater inflater;

    public DividedLabelAdapter(Context context,
            ArrayList<GroupInfo> categories, int layoutId) {
        this.categories = categories;
        this.context = context;
        this.layoutid = layoutId;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class DividedViewHolder {
        TextView label;
        ImageView icon;
        View rightLine;
        View leftLine;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DividedViewHolder holder;
        // A new row caches its label and icon in a holder. A recycled row reads that holder back
        // from its tag.
        if (convertView == null) {
            holder = new DividedViewHolder();
            convertView = inflater.inflate(layoutid, null);
            holder.label = (TextView) convertView.findViewById(R.id.name);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (DividedViewHolder) convertView.getTag();
        }
        // The divider views are looked up again on every bind rather than only when the row is
        // inflated.
        holder.rightLine = convertView.findViewById(R.id.rightline);
        holder.leftLine = convertView.findViewById(R.id.leftline);
        // Odd positions show the left divider, even positions the right one
        if (position % 2 == 1) {
            // For example, position 3 gives 3 % 2 == 1 and shows only the left line, while
            // position 4 shows only the right line.
            holder.leftLine.setVisibility(View.VISIBLE);
            holder.rightLine.setVisibility(View.GONE);
        } else {
            holder.leftLine.setVisibility(View.GONE);
            holder.rightLine.setVisibility(View.VISIBLE);
        }

        // The title and icon are reset on each bind, so recycled rows do not keep old content.
        holder.label.setText(categories.get(position).getTitle());
        holder.icon.setImageResource(categories.get(position).getIcon());
        return convertView;
    }

}

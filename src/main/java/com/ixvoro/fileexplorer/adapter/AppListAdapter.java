/*
 * Binds rows from the caller's own list, stored without copying, so the item count and the binding
 * reflect that list as it stands. Each bind fills the icon and label, sets the selected state from
 * the selection field and attaches listeners that report the holder's current adapter position.
 */
package com.ixvoro.fileexplorer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.fileexplorer.data.AppInfo;
import com.ixvoro.fileexplorer.manager.FileIconManager;
import com.ouifd.wedgh.R;

import java.util.List;

/**
 * Shows each app's icon and label; clicks and long clicks go to the listener by position.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Receives positions into the list passed to the constructor.
     */
    public interface AppItemListener {
        void onItemClick(int index);

        void onItemLongClick(int index);
    }

    private final Context context;
    private final int layoutId;
    private final List<AppInfo> apps;
    private final AppItemListener listener;
    /**
     * -1 matches no position, so no row starts selected.
     */
    private int selection = -1;

    public AppListAdapter(Context context, int layoutId, List<AppInfo> apps, FileIconManager iconManager,
                          AppItemListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.apps = apps;
        this.listener = listener;
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        AppViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.app_icon);
            label = (TextView) view.findViewById(R.id.app_name);
        }
    }

    /**
     * This only stores the index; rows show the change when they are next bound, for example after
     * the caller sends a notify call.
     */
    public void setSelection(int selection) {
        this.selection = selection;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.label.setText(app.getLabel());
        holder.itemView.setSelected(position == selection);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the index stays right if items
                // moved since binding.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(holder.getAdapterPosition());
                // Returning true consumes the long press, so no click follows.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}

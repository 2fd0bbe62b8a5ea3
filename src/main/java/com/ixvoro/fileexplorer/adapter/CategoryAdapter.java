/*
 * Supplies a grid of category tiles, each showing a FileTransfer's icon and name from a shared
 * list. One position at a time can be in a delete state, with a red background, the delete view
 * shown and the other views hidden. Callers set that position with setSelectedPosition, which
 * triggers a redraw, and getView reads it on every bind. Names known at construction are
 * remembered, and a tile whose name is new plays an entry animation the first time it is bound.
 * The grid's span-change callback is accepted but does nothing.
 */
package com.ixvoro.fileexplorer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.fileexplorer.data.FileTransfer;
import com.ixvoro.fileexplorer.manager.FileCategories.CategoryType;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ixvoro.fileexplorer.view.SpanVariableGridView;
import com.ouifd.wedgh.R;

import java.util.ArrayList;

/**
 * Grid adapter over FileTransfer entries: getName() is the label, getIcon() the icon resource
 * id, getType() the category kind. It also keeps one selected position for the delete
 * state.
 */
public class CategoryAdapter extends BaseAdapter implements
        SpanVariableGridView.SpanChangeListener {

    /**
     * The caller's list is stored by reference, so changes made through getCategories appear on
     * the next redraw.
     */
    private ArrayList<FileTransfer> categories;
    private LayoutInflater inflater;
    private Context context;
    /**
     * This list only grows and is never cleared. A category removed and later re-added under the
     * same name therefore does not animate again.
     */
    private ArrayList<String> categorynames;
    private int longClickIndex = -1;
    /**
     * -1 means no tile is in the delete state, because no valid position equals it.
     */
    private int selectedPositon = -1;
    private GridView gvFileBrowser;

    public CategoryAdapter(Context context, ArrayList<FileTransfer> categories,
            GridView gvFileBrowser) {
        this.categories = categories;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.gvFileBrowser = gvFileBrowser;
        // Every name present at construction is recorded here, so those first categories never
        // play the entry animation; only names seen later in getView do.
        categorynames = new ArrayList<String>();
        for (int i = 0; i < categories.size(); i++) {
            FileTransfer item = categories.get(i);
            categorynames.add(item.getName());
        }
    }

    public FileTransfer getCategory(int position) {
        return categories.get(position);
    }

    /**
     * Scans the list in order and returns the first entry whose type equals the given one, or null
     * if none match. Each entry's getType() is dereferenced, so every stored type must be
     * non-null.
     */
    public FileTransfer findCategory(CategoryType type) {
        for (int index = 0; index < categories.size(); index++) {
            if (categories.get(index).getType().equals(type)) {
                return categories.get(index);
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<FileTransfer> getCategories() {
        return categories;
    }

    @Override
    public void onSpanChanged(View fileBrowser, int start, int count, int after) {
    }

    public int getSelectedPosition() {
        return selectedPositon;
    }

    public CategoryType getCategoryType(int position) {
        return categories.get(position).getType();
    }

    /**
     * Passing -1, or any position outside the list, leaves every tile in its normal state. The
     * redraw makes getView apply the new position.
     */
    public void setSelectedPosition(int defaultSelection) {
        this.selectedPositon = defaultSelection;
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return selectedPositon == position;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable when the list changes.
        return position;
    }
    
    /**
     * Caches the tile's child views on the row view's tag, so recycled tiles skip the findViewById
     * lookups.
     */
    public class CategoryViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
        ImageView updateIcon;
        View deleteView;
        View itemView;
    }

    /**
     * The animation resource is loaded again on every call and started on the given tile.
     */
    private synchronized void animateIn(View convertView) {
        convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grid_anim));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            if (convertView == null) {
                holder = new CategoryViewHolder();
                // Inflated without a parent, so the layout's root layout params are not applied
                // from the grid.
                convertView = inflater.inflate(R.layout.category_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.category_icon);
                holder.name = (TextView) convertView.findViewById(R.id.category_name);
                holder.count = (TextView) convertView.findViewById(R.id.category_count);
                holder.updateIcon = (ImageView) convertView.findViewById(R.id.category_update);
                holder.deleteView = convertView.findViewById(R.id.category_delete);
                holder.itemView = convertView.findViewById(R.id.category_item);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
    
            FileTransfer item = categories.get(position);
    
            // Every view property is set on each bind, because a recycled tile still carries the
            // previous tile's icon, text and visibility.
            holder.icon.setImageResource(item.getIcon());
            holder.name.setText(item.getName());
            // Animate only categories that have not been shown before
            if (!categorynames.contains(item.getName())) {
                animateIn(convertView);
                // Recording the name makes the animation run at most once per name, even when the
                // row view is later recycled for it.
                categorynames.add(item.getName());
            }
            // For Favorite, AppList and Recent, the size is shown as a plain number, so 12
            // displays as "12". Other types go through FileUtils.formatSize.
            if (item.getType().equals(CategoryType.Favorite)
                    || item.getType().equals(CategoryType.AppList)
                    || item.getType().equals(CategoryType.Recent)) {
                holder.count.setText("" + item.getSize());
            } else {
                holder.count.setText("" + FileUtils.formatSize(item.getSize()));
            }
            // The tile at the selected position swaps its content for the delete view. Both
            // branches set every view, so a recycled tile never keeps the wrong state.
            if (position == selectedPositon) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.name.setVisibility(View.INVISIBLE);
                holder.count.setVisibility(View.INVISIBLE);
                holder.updateIcon.setVisibility(View.INVISIBLE);
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundResource(R.color.red);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.name.setVisibility(View.VISIBLE);
                holder.count.setVisibility(View.VISIBLE);
                // In the normal state, the update icon follows the item's isHidden flag.
                if (item.isHidden()) {
                    holder.updateIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.updateIcon.setVisibility(View.INVISIBLE);
                }
                holder.deleteView.setVisibility(View.INVISIBLE);
                holder.itemView.setBackgroundResource(R.color.white);
            }
            holder.count.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

}

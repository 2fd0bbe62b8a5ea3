/*
 * Binds GroupInfo items into menu rows, each showing the item's title and icon. Recycled rows are
 * reused, and their child views are looked up again on every bind.
 */
package com.ixvoro.fileexplorer.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("ResourceAsColor")
public class MenuAdapter extends BaseAdapter {
    
    /**
     * The caller's list is stored by reference, so getCount always reflects its current size.
     */
    private ArrayList<GroupInfo> items;
    private Context context;

    public MenuAdapter(Context context, ArrayList<GroupInfo> items) {
        super();
        this.context = context;
        this.items = items;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched from the system service only when a new row must be created.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent without attaching it, so the row takes the parent's
            // layout params.
            convertView = inflater.inflate(R.layout.activity_showmenu, parent,
                    false);
        }
        // Both views are set on each bind, so a recycled row shows the current item.
        TextView txt = (TextView) convertView.findViewById(R.id.menu);
        txt.setText(items.get(position).getTitle());
        
        
        ImageView img = (ImageView) convertView.findViewById(R.id.menuimg);
        img.setImageResource(items.get(position).getIcon());

        return convertView;
    }

  
}

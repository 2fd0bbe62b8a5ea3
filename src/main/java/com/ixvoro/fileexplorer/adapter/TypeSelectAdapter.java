/*
 * Lists the categories returned by CategoryLoader.load as rows, each with an icon, a name and a
 * check mark. Tapping a row's name toggles its index in a selection list and redraws. The check
 * mark is enabled for selected rows. getSelectedCategories maps the stored indices back to items,
 * and setSelectedCategories rebuilds the indices by matching names.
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

import com.ixvoro.fileexplorer.data.FileTransfer;
import com.ixvoro.fileexplorer.util.CategoryLoader;
import com.ouifd.wedgh.R;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class TypeSelectAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FileTransfer> items;
	/**
	 * Holds positions in items, kept in the order they were selected. Toggling never adds a
	 * position twice.
	 */
	private ArrayList<Integer> selectedIndex;

	public TypeSelectAdapter(Context context) {
		super();
		this.context = context;
		// Categories are loaded once, in the constructor.
		loadCategories();
		selectedIndex = new ArrayList<Integer>();
	}

	private void loadCategories() {
		items = CategoryLoader.load(context);
	}

	public ArrayList<FileTransfer> getSelectedCategories() {
		// The result follows selection order, not list order. For example, picking 2 then 0 yields
		// item 2 first.
		ArrayList<FileTransfer> result = new ArrayList<FileTransfer>();
		for (int index = 0; index < selectedIndex.size(); index++) {
			result.add(items.get(selectedIndex.get(index)));
		}
		return result;
	}

	public void toggleSelection(int position) {
		if (selectedIndex.contains(position)) {
			// Boxing makes remove drop the matching value. remove(int) would instead drop the
			// element at that index.
			selectedIndex.remove(Integer.valueOf(position));
		} else {
			selectedIndex.add(position);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Matching is by name, and each incoming category selects at most the first item with that
	 * name. Names with no match are ignored. No redraw is triggered here.
	 */
	public void setSelectedCategories(ArrayList<FileTransfer> fileTransfers) {
		selectedIndex.clear();
		for (int index = 0; index < fileTransfers.size(); index++) {
			for (int i = 0; i < items.size(); i++) {
				if (fileTransfers.get(index).getName()
						.equals(items.get(i).getName())) {
					selectedIndex.add(i);
					break;
				}
			}
		}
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
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_select_type,
					parent, false);
		}
		TextView nameView = (TextView) convertView
				.findViewById(R.id.new_type);

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.type_pic);
		imageView.setImageResource(items.get(position).getIcon());

		ImageView check = (ImageView) convertView.findViewById(R.id.type_check);
		nameView.setText(items.get(position).getName());
		// The check is enabled only while this position is in the selection.
		check.setEnabled(selectedIndex.contains(position));

		// A new listener is set on every bind and replaces the old one, so a recycled row toggles
		// the position it now shows.
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelection(position);
			}
		});

		return convertView;
	}
}

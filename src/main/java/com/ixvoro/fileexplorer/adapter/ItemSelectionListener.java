/*
 * Callback for a click on one item by position, and for a range of items selected between start
 * and end positions.
 */
package com.ixvoro.fileexplorer.adapter;

public interface ItemSelectionListener {
    void onItemClick(int position);
    void onItemRangeSelected(int start, int end);
}

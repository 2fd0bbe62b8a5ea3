/*
 * Shows a dropdown list or a titled grid of GroupInfo entries in a PopupWindow anchored to a view,
 * dims the host activity while it is open and reports the chosen position and the close through
 * GroupItemCallback. Both methods size and place the popup the same way: width dip2px(150), right
 * edge aligned with the anchor's right edge, and either raised above the anchor by dip2px(50) per
 * entry or dropped dip2px(50) below the anchor's top. The context must be an Activity, since its
 * window's alpha is changed.
 */
package com.ixvoro.fileexplorer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.fileexplorer.adapter.DividedLabelAdapter;
import com.ixvoro.fileexplorer.adapter.LabelIconAdapter;
import com.ixvoro.fileexplorer.data.GroupInfo;
import com.ouifd.wedgh.R;

import java.util.ArrayList;

public class GroupPopupUtils {


    /**
     * Receives the tapped position within the popup's list and a call whenever the popup closes,
     * whether by a tap or a touch outside.
     */
    public interface GroupItemCallback {

        public void onItemSelected(View item, int position);

        public void onDismiss();
    }


    /**
     * Same as showGroupPopupDir with up set to true.
     */
    public static void showGroupPopup(ArrayList<GroupInfo> grouplist, View parent,
                                      final Context context,final GroupItemCallback callback) {
        showGroupPopupDir(grouplist, parent, context, true, callback);
    }

    /**
     * context is cast to Activity, so any other Context throws ClassCastException here.
     */
    public static void showGroupPopupDir(ArrayList<GroupInfo> grouplist, View parent,
                                         final Context context, boolean up, final GroupItemCallback callback) {
        final Activity activity = (Activity) context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.group_list, null);

        ListView lv = (ListView) layout.findViewById(R.id.lvGroup);
        LabelIconAdapter mGroupAdapter = new LabelIconAdapter(context, grouplist, R.layout.group_listitem);
        lv.setAdapter(mGroupAdapter);

        // Width is fixed at dip2px(150); height wraps the list.
        final PopupWindow window = new PopupWindow(layout, FileUtils.dip2px(context, 150.0f), LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // 设置背景为了点击其它无法消失
        window.setBackgroundDrawable(new BitmapDrawable());
        // Screen coordinates of the anchor, used as the base for both placements below.
        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        if (up) {
            // x = anchor left + anchor width - dip2px(150) aligns the right edges. Going up, y
            // moves by dip2px(50 per entry), so with 4 entries the popup starts dip2px(200) above
            // the anchor's top.
            window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() - FileUtils.dip2px(context, 150.0f), location[1] - FileUtils.dip2px(context, grouplist.size() * 50));
        } else {
            window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() - FileUtils.dip2px(context, 150.0f), location[1] + FileUtils.dip2px(context, 50.0f));
        }

        //半透明效果
        // The dim is undone only in the dismiss listener. Any path that closes the popup therefore
        // restores alpha 1.
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Dims the whole activity window to half alpha while the popup is open.
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                if (callback != null) {
                    callback.onDismiss();
                }


            }
        });
        // Dismisses first and then reports the selection; the grid popup does these two steps in
        // the reverse order.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                if (window != null) {
                    window.dismiss();
                }
                if (callback != null) {
                    callback.onItemSelected(view, position);
                }
            }
        });
    }


    /**
     * Grid variant with a title line and the same placement; the upward offset still counts 50 per
     * entry, not per grid row.
     */
    public static void showGroupGridPopup(ArrayList<GroupInfo> grouplist, String title, View parent,
                                          final Context context, boolean up, final GroupItemCallback callback) {
        final Activity activity = (Activity) context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.group_grid_list, null);

        GridView lv = (GridView) layout.findViewById(R.id.lvGroup);
        TextView txtTitle = (TextView) layout.findViewById(R.id.txttitle);
        txtTitle.setText(title);
        DividedLabelAdapter mGroupAdapter = new DividedLabelAdapter(context, grouplist, R.layout.group_grid_item);
        lv.setAdapter(mGroupAdapter);

        final PopupWindow window = new PopupWindow(layout, FileUtils.dip2px(context, 150.0f), LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // 设置背景为了点击其它无法消失
        window.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        if (up) {
            window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() - FileUtils.dip2px(context, 150.0f), location[1] - FileUtils.dip2px(context, grouplist.size() * 50));
        } else {
            window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() - FileUtils.dip2px(context, 150.0f), location[1] + FileUtils.dip2px(context, 50.0f));
        }

        //半透明效果
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                if (callback != null) {
                    callback.onDismiss();
                }


            }
        });
        // Reports the selection before dismissing, which is the reverse of the list popup.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                if (callback != null) {
                    callback.onItemSelected(view, position);
                }
                if (window != null) {
                    window.dismiss();
                }
            }
        });
    }
}

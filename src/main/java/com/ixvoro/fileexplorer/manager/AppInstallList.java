/*
 * Shows installed apps in a two-column grid and reloads them when packages are added or removed.
 * The adapter is built over the same apps list that this class fills, so refresh only has to
 * notify it. reloadApps clears the list and lets AppLoader add apps one at a time; each addition
 * posts message 0 to the handler, which refreshes the grid. register must come before unregister.
 */
package com.ixvoro.fileexplorer.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ixvoro.fileexplorer.adapter.AppListAdapter;
import com.ixvoro.fileexplorer.data.AppInfo;
import com.ixvoro.fileexplorer.util.AppLoader;
import com.ixvoro.fileexplorer.util.FileUtils;
import com.ouifd.wedgh.R;

import java.util.ArrayList;
import java.util.List;

public class AppInstallList extends BroadcastReceiver {
    private RecyclerView recyclerView;

    private Context context;
    private AppListAdapter adapter;
    private List<AppInfo> apps = new ArrayList<AppInfo>();

    /**
     * A Handler built with no looper argument binds to the constructing thread's looper, so
     * refresh runs there whichever thread sends the message.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message message){
            switch (message.what)
            {
                case 0:
                    refresh();
                    break;
                default:break;
            }
        }
    };

    public AppInstallList(Context context, final RecyclerView recyclerView, FavoriteDbHelper.ChangeListener favoriteListener,
                          FileIconManager fileIconManager) {
        this.context = context;
        // Click callbacks index into apps by position, launching the app on a tap and opening its
        // management on a long press.
        adapter = new AppListAdapter(context, R.layout.app_item, apps, fileIconManager, new AppListAdapter.AppItemListener() {
            @Override
            public void onItemClick(int index) {
                FileUtils.launchApp(AppInstallList.this.context, apps.get(index).getPackageName());
            }

            @Override
            public void onItemLongClick(int index) {
                FileUtils.manageApp(AppInstallList.this.context, apps.get(index).getPackageName());
            }
        });
        setupRecyclerView(recyclerView);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of the actions below.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        context.registerReceiver(this, filter);
    }

    /**
     * Showing the grid also refreshes it; hiding it leaves the loaded apps in place.
     */
    public void setVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            refresh();
        }
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    public AppListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Between the clear and the first loaded app the list is empty, and getAppCount reflects only
     * the apps added so far.
     */
    public void reloadApps() {
        apps.clear();
        AppLoader loader = new AppLoader();
        loader.loadApps(context, false, new AppLoader.AppLoadListener() {
            @Override
            public void onAppLoaded(AppInfo appInfo) {
                apps.add(appInfo);
                handler.sendEmptyMessage(0);
            }
        });
    }

    public long getAppCount() {
        return apps.size();
    }

    /**
     * Setting the selection to -1 before notifying drops any highlighted item.
     */
    public void refresh() {
        adapter.setSelection(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("AppInstallList", "receive action:"+action);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            reloadApps();
        }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            reloadApps();
        }
    }
}

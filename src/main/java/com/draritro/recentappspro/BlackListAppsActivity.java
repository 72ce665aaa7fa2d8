/*
 * Lists installed launchable apps with blacklisted ones first, for the blacklist adapter to
 * display. A background AsyncTask asks the package manager for installed applications.
 * filterLaunchableApps keeps those with a launch intent, splits them by
 * BlacklistedApp.isBlacklisted and sorts each group by label. The UI-thread callback then swaps
 * the result into the adapter. Loads run on creation and on each swipe-to-refresh, each with a new
 * task.
 */
package com.draritro.recentappspro;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.draritro.recentappspro.adapter.BlacklistAdapter;
import com.draritro.recentappspro.model.BlacklistedApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class BlackListAppsActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    private BlacklistAdapter blackListAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced by the background task with the filtered list, then read on the UI thread by
     * showApps.
     */
    private List<ApplicationInfo> appList = new ArrayList<>();
    PackageManager packageManager;


    private List<ApplicationInfo> filterLaunchableApps(List<ApplicationInfo> installedApps) {

        List<ApplicationInfo> appsNotBlacklisted = new ArrayList<>();
        List<ApplicationInfo> appsBlacklisted = new ArrayList<>();

        for (ApplicationInfo app : installedApps) {
            try {
                // Apps without a launch intent are dropped; an exception for one app is printed
                // and only that app is skipped.
                if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                    if (BlacklistedApp.isBlacklisted(app.packageName)) {

                        appsBlacklisted.add(app);

                    } else {
                        appsNotBlacklisted.add(app);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each comparison reloads both labels from the package manager and ignores case, so
        // "apple" sorts before "Bank".
        Collections.sort(appsBlacklisted, new Comparator<ApplicationInfo>() {
            public int compareLabels(ApplicationInfo first, ApplicationInfo second) {
                return first.loadLabel(packageManager).toString().compareToIgnoreCase(second.loadLabel(packageManager).toString());
            }

            @Override
            public int compare(ApplicationInfo o1, ApplicationInfo o2) {
                return compareLabels(o1, o2);
            }
        });

        Collections.sort(appsNotBlacklisted, new Comparator<ApplicationInfo>() {
            public int compareLabels(ApplicationInfo first, ApplicationInfo second) {
                return first.loadLabel(packageManager).toString().compareToIgnoreCase(second.loadLabel(packageManager).toString());
            }

            @Override
            public int compare(ApplicationInfo o1, ApplicationInfo o2) {
                return compareLabels(o1, o2);
            }
        });

        // Blacklisted apps come first, then the rest: blacklisted {Zoo} and others {Bank, apple}
        // give Zoo, apple, Bank. The returned list is the blacklisted group itself.
        appsBlacklisted.addAll(appsNotBlacklisted);

        return appsBlacklisted;

    }


    @Override
    public void onClick(View v) {
        // Only the Done button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.btnDone:
                finish();

                break;

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // System bar colouring exists only from Lollipop on, so older devices keep their default
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.guillotine_background));
            window.setNavigationBarColor(this.getResources().getColor(R.color.guillotine_background));

        }

        setContentView(R.layout.blacklistapps_activity_layout);

        packageManager = getPackageManager();

        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        // Set the layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // specify an adapter
        blackListAdapter = new BlacklistAdapter(new ArrayList<ApplicationInfo>(), getApplicationContext());
        recyclerView.setAdapter(blackListAdapter);

        swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.theme_accent));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new BlackListLoadTask().execute();
            }
        });


        // A little trick to show the progress bar initially. This is done so that the setRefresing(true) call actually shows the progress bar onCreate
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize is unavailable before Honeycomb MR2, so the older width and height
        // getters are used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            size.set(display.getWidth(), display.getHeight());
        } else {
            display.getSize(size);
        }
        // Integer division below: a 1280 px tall screen gives an end offset of 142 px, with the
        // spinner starting at -10 px.
        int screenHeight = size.y;

        // Offset the progress indicator by 1/9th of the screen height.
        swipeRefresh.setProgressViewOffset(false, -10, (screenHeight / 9));
        swipeRefresh.setRefreshing(true);

        new BlackListLoadTask().execute();

    }

    private class BlackListLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Empties the list on the UI thread before loading.
            blackListAdapter.clearItems();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInstalledApps(params);
        }

        protected Void loadInstalledApps(Void... params) {
            appList.clear();
            // This call and the label sorting in filterLaunchableApps both run on the background
            // thread, keeping the package manager lookups off the UI thread.
            appList= filterLaunchableApps(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showApps(result);
        }

        protected void showApps(Void result) {
            // Cleared again here, so an overlapping load does not list its apps twice.
            blackListAdapter.clearItems();
            blackListAdapter.appendItems(appList);
            // Stops the spinner started in onCreate or by a swipe.
            swipeRefresh.setRefreshing(false);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}

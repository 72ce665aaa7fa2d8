/*
 * Shows a refreshable list of per-app usage records and lets the user wipe them. A background
 * AsyncTask fetches the records into the shared appUsages field, and its UI-thread callbacks clear
 * the adapter, append the results and stop the refresh spinner. The task runs on first creation,
 * on each swipe-to-refresh and after a reset. Each run creates a fresh task because an AsyncTask
 * instance can execute only once.
 */
package com.draritro.recentappspro;

import android.annotation.SuppressLint;
import android.content.ContentValues;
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

import com.draritro.recentappspro.adapter.UsageAdapter;
import com.draritro.recentappspro.model.RecentApp;
import com.draritro.recentappspro.data.RecentAppsContentProvider;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AppUsageActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    private UsageAdapter usageAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Written by the background task and read back on the UI thread in showUsages.
     */
    private List<RecentApp> appUsages = new ArrayList<>();
    PackageManager packageManager;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                finish();

                break;
            case R.id.btnReset:
                // Reset zeroes the open time and usage time of every row, since the update passes
                // no selection, and then reloads the list.
                ContentValues values = new ContentValues();

                values.put("lastopentime", 0);
                values.put("timeinused", 0);


                getApplicationContext().getContentResolver().update(RecentAppsContentProvider.contentUri, values, null, null);
                // Only redraws the current rows; the reload started next replaces them with the
                // zeroed data.
                usageAdapter.notifyDataSetChanged();

                new AppUsageLoadTask().execute();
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

        setContentView(R.layout.app_statistics_layout);

        packageManager = getPackageManager();

        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        Button btnReset = (Button) findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this);


        recyclerView = (RecyclerView) findViewById(R.id.list);
        // Set the layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // specify an adapter
        usageAdapter = new UsageAdapter(new ArrayList<RecentApp>(), getApplicationContext());
        // Starts empty; rows arrive when the load task finishes.
        recyclerView.setAdapter(usageAdapter);


        swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.theme_accent));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AppUsageLoadTask().execute();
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
        // Integer division below: a 1920 px tall screen gives an end offset of 213 px, with the
        // spinner starting at -10 px.
        int screenHeight = size.y;

        // Offset the progress indicator by 1/9th of the screen height.
        swipeRefresh.setProgressViewOffset(false, -10, (screenHeight / 9));
        swipeRefresh.setRefreshing(true);

        new AppUsageLoadTask().execute();
    }

    private class AppUsageLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Empties the visible list on the UI thread before the background load starts.
            usageAdapter.clearItems();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadUsages(params);
        }

        protected Void loadUsages(Void... params) {
            // Runs off the UI thread; the field is then pointed at a newly returned list, not
            // filled in place.
            appUsages.clear();
            appUsages = RecentApp.getMostUsedAppsUnfiltered();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showUsages(result);
        }

        protected void showUsages(Void result) {
            // Cleared again here, so an overlapping load does not list its apps twice.
            usageAdapter.clearItems();
            usageAdapter.appendItems(appUsages);
            // Stops the spinner started in onCreate or by a swipe.
            swipeRefresh.setRefreshing(false);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}

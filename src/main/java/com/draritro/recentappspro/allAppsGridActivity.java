/*
 * Shows a grid of installed apps that have a launch intent, sorted by label without regard to
 * case. onCreate gives the grid an empty AppGridAdapter and starts LoadAppsTask. That task clears
 * the adapter on the UI thread, queries and filters the installed apps in the background, then
 * appends the result on the UI thread. The exit image and the back button both finish the
 * activity.
 */
package com.draritro.recentappspro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.draritro.recentappspro.adapter.AppGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class allAppsGridActivity extends Activity implements View.OnClickListener {

    private AppGridAdapter adapter;
    private List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
    ImageView exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allappgrid_layout);
        exitButton = (ImageView) findViewById(R.id.imgExit);
        exitButton.setOnClickListener(this);

        GridView gridView = (GridView) findViewById(R.id.gridViewKidApps);
        adapter = new AppGridAdapter(getApplicationContext(), new ArrayList<ApplicationInfo>());
        gridView.setAdapter(adapter);
        // Starts the load after the adapter is attached, so the empty grid shows until
        // onPostExecute appends the apps.
        new LoadAppsTask().execute();
    }

    /**
     * Removes items that are not launchable, then sorts them by label.
     */
    private List<ApplicationInfo> loadLaunchableApps(List<ApplicationInfo> installedApps) {
        List<ApplicationInfo> launchableApps = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo applicationInfo : installedApps) {
            try {
                // A null launch intent means the package has no launcher entry. Any exception for
                // one package is logged, and only that package is skipped.
                Intent intent = myApplication.packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
                if (intent != null) {
                    launchableApps.add(applicationInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Collections.sort(launchableApps, new Comparator<ApplicationInfo>() {
            private int compareByLabel(ApplicationInfo lhs, ApplicationInfo rhs) {
                // Labels are loaded from the PackageManager on every comparison.
                // compareToIgnoreCase makes "app" and "App" sort as equal.
                return lhs.loadLabel(myApplication.packageManager).toString().compareToIgnoreCase(rhs.loadLabel(myApplication.packageManager).toString());
            }

            @Override
            public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                return compareByLabel(lhs, rhs);
            }
        });

        return launchableApps;
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            adapter.clearItems();
            super.onPreExecute();
        }

        protected Void loadApps(Void... voids) {
            // The field is replaced by a new list built on the background thread. AsyncTask makes
            // the work done in doInBackground visible when onPostExecute reads the field on the UI
            // thread.
            appList.clear();
            appList = loadLaunchableApps(myApplication.packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
            return null;
        }

        protected void publishApps(Void aVoid) {
            // Runs on the UI thread, so the adapter is changed only there.
            adapter.appendItems(appList);
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadApps(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            publishApps(aVoid);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgExit:
                finish();
                // Clicks from any other view are ignored.
                return;
        }
    }
}

/*
 * Maps rows of the recent-apps content provider to RecentApp objects and records usage time. On
 * each open, recordAppOpen charges the time since the previous open to the previous app.
 * replaceRecentApp deletes an app's earlier row and inserts a fresh one with its label, carrying
 * the accumulated usage over. The list queries read rows in _id or timeinused order and build
 * objects column by column, two of them dropping home, blacklisted, uninstalled and 'screenoff'
 * entries and stopping after 33 kept rows. Usage bookkeeping between calls lives in two shared
 * preferences, the last open time and the last package.
 */
package com.draritro.recentappspro.model;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;

import com.draritro.recentappspro.AppUtils;
import com.draritro.recentappspro.HomeFragment;
import com.draritro.recentappspro.data.RecentAppsColumns;
import com.draritro.recentappspro.data.RecentAppsContentProvider;
import com.draritro.recentappspro.myApplication;

import java.util.ArrayList;
import java.util.List;

public class RecentApp {
    private int id;
    private long lastOpenTime;
    private String packageName;
    private String title;
    private String description;
    private long timeInUsed;

    /**
     * Shared across calls; each replaceRecentApp whose lookup succeeds overwrites it with that
     * app's info.
     */
    static ApplicationInfo currentAppInfo;

    /**
     * Returns the same app object, whose title is replaced by the package manager label when the
     * lookup succeeds; on any failure, or for 'screenoff', the title passed in is stored
     * unchanged.
     */
    public static RecentApp replaceRecentApp(RecentApp app, RecentApp toReplace) {
        // preserve runtime
        long preservedTime = 0;
        // With no row to replace, usage starts at zero; otherwise the old row's total is carried
        // over before that row is deleted by id.
        if (toReplace != null) {
            preservedTime = toReplace.getTimeInUsed();
            // remove the old duplicate
            myApplication.appContext.getContentResolver().delete(RecentAppsContentProvider.contentUri, "_id=" + toReplace.getId(), null);
        }

        if (!app.getPackageName().equalsIgnoreCase("screenoff")) {
            try {
                currentAppInfo = myApplication.packageManager.getApplicationInfo(app.getPackageName(), 0);
                if (currentAppInfo != null) {
                    app.setTitle(myApplication.packageManager.getApplicationLabel(currentAppInfo).toString());
                }
            } catch (Exception ex) {
            }
        }

        // add it back to db with latest timestamp
        ContentValues values = new ContentValues();
        values.put("lastopentime", app.getLastOpenTime());
        // createdon is the insertion time, separate from the open time supplied by the caller.
        values.put("createdon", System.currentTimeMillis());
        values.put("packagename", app.getPackageName());
        values.put("apptitle", app.getTitle());
        values.put("timeinused", preservedTime);
        values.put("description", app.getDescription());
        myApplication.appContext.getContentResolver().insert(RecentAppsContentProvider.contentUri, values);

        return app;
    }

    public static void recordAppOpen(String packageName, long openTime, RecentApp existingItem) {

        // the time since the last app was opened is added to that app's usage
        long lastOpenedTime = myApplication.preferences.getLong("lastappopentime", 0);
        String lastApp = myApplication.preferences.getString("lastapp", "");

        long openDuration = 0;
        // A zero stored time means no prior open, so nothing is charged. The difference is in
        // whatever unit openTime uses.
        if (lastOpenedTime > 0) {
            openDuration = openTime - lastOpenedTime;
        }
        long timeInUsed = 0;
        // The base total comes from existingItem, which the caller looks up for lastApp, the
        // row being updated.
        if (existingItem != null) {
            timeInUsed = existingItem.getTimeInUsed();
        }

        ContentValues values = new ContentValues();
        // Example: a previous open stored at 1000, openTime 4000 and an existing total of 500
        // write 3500 to lastApp's rows.
        values.put("timeinused", timeInUsed + openDuration);
        // Updates every row whose package equals lastApp; with no previous app the argument is
        // empty.
        myApplication.appContext.getContentResolver().update(RecentAppsContentProvider.contentUri,
                values, "packagename = ?", new String[]{lastApp});

        // Saved only after the update, so the next call charges its interval to the package opened
        // now; the two values are committed separately.
        myApplication.preferences.edit().putLong("lastappopentime", openTime).commit();
        myApplication.preferences.edit().putString("lastapp", packageName).commit();

    }

    /**
     * LIKE makes '%' and '_' in the name act as wildcards, and ordering by _id DESC with LIMIT 1
     * keeps only the newest matching row, after which the loop breaks. Returns null when nothing
     * matches or the query gives no cursor.
     */
    public static RecentApp findByPackage(String packageName) {
        String[] whereArgs = new String[]{packageName};
        Cursor cursor = myApplication.appContext.getContentResolver().query(RecentAppsContentProvider.contentUri, RecentAppsColumns.projection,
                "packagename LIKE ? ", whereArgs, "_id DESC LIMIT 1 ");
        RecentApp recentApp = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                RecentApp entry = new RecentApp();
                entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                entry.setLastOpenTime(cursor.getLong(cursor.getColumnIndex("lastopentime")));
                entry.setPackageName(cursor.getString(cursor.getColumnIndex("packagename")));
                entry.setTitle(cursor.getString(cursor.getColumnIndex("apptitle")));
                entry.setTimeInUsed(cursor.getLong(cursor.getColumnIndex("timeinused")));
                entry.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                recentApp = entry;
                break;
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return recentApp;
    }

    public static List<RecentApp> getRecentApps() {

        List<RecentApp> recentApps = new ArrayList<>();
        // Rows with the highest _id come first, at most 532 read from the provider.
        Cursor cursor = myApplication.appContext.getContentResolver().query(RecentAppsContentProvider.contentUri, RecentAppsColumns.projection,
                null, null, "_id DESC LIMIT 532");
        if (cursor.moveToFirst()) {
            int index = 0;
            do {

                // index counts only kept rows, so the loop stops once 33 have been added;
                // filtered-out rows don't count toward the cap.
                if (index > 32) break;
                String pName = cursor.getString(cursor.getColumnIndex("packagename"));
                // Each row looks up the home package and reparses the blacklist preference, so
                // cost grows with the rows scanned.
                if (!pName.equalsIgnoreCase(AppUtils.getHomePackageName(myApplication.appContext))
                        && !BlacklistedApp.isBlacklisted(pName)
                        && HomeFragment.isAppInstalled(pName)
                        && !pName.equalsIgnoreCase("screenoff")) {
                    RecentApp entry = new RecentApp();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entry.setLastOpenTime(cursor.getLong(cursor.getColumnIndex("lastopentime")));
                    entry.setPackageName(cursor.getString(cursor.getColumnIndex("packagename")));
                    entry.setTitle(cursor.getString(cursor.getColumnIndex("apptitle")));
                    entry.setTimeInUsed(cursor.getLong(cursor.getColumnIndex("timeinused")));
                    entry.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    recentApps.add(entry);
                    index++;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return recentApps;
    }

    public static List<RecentApp> getTopUsedApps() {

        List<RecentApp> recentApps = new ArrayList<>();
        // Same filtering and 33-row cap as getRecentApps, but ordered by accumulated usage,
        // highest first.
        Cursor cursor = myApplication.appContext.getContentResolver().query(RecentAppsContentProvider.contentUri, RecentAppsColumns.projection,
                null, null, "timeinused DESC LIMIT 532");
        if (cursor.moveToFirst()) {
            int index = 0;
            do {

                if (index > 32) break;
                String pName = cursor.getString(cursor.getColumnIndex("packagename"));
                if (!pName.equalsIgnoreCase(AppUtils.getHomePackageName(myApplication.appContext))
                        && !BlacklistedApp.isBlacklisted(pName)
                        && HomeFragment.isAppInstalled(pName)
                        && !pName.equalsIgnoreCase("screenoff")) {
                    RecentApp entry = new RecentApp();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entry.setLastOpenTime(cursor.getLong(cursor.getColumnIndex("lastopentime")));
                    entry.setPackageName(cursor.getString(cursor.getColumnIndex("packagename")));
                    entry.setTitle(cursor.getString(cursor.getColumnIndex("apptitle")));
                    entry.setTimeInUsed(cursor.getLong(cursor.getColumnIndex("timeinused")));
                    entry.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    recentApps.add(entry);
                    index++;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return recentApps;
    }

    public static List<RecentApp> getMostUsedAppsUnfiltered() {

        List<RecentApp> recentApps = new ArrayList<>();
        // Unlike getTopUsedApps, keeps every returned row up to the 532-row limit, including home,
        // blacklisted and uninstalled apps; only 'screenoff' rows are dropped.
        Cursor cursor = myApplication.appContext.getContentResolver().query(RecentAppsContentProvider.contentUri, RecentAppsColumns.projection,
                null, null, "timeinused DESC LIMIT 532");
        if (cursor.moveToFirst()) {
            do {
                RecentApp entry = new RecentApp();
                entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                entry.setLastOpenTime(cursor.getLong(cursor.getColumnIndex("lastopentime")));
                entry.setPackageName(cursor.getString(cursor.getColumnIndex("packagename")));
                entry.setTitle(cursor.getString(cursor.getColumnIndex("apptitle")));
                entry.setTimeInUsed(cursor.getLong(cursor.getColumnIndex("timeinused")));
                entry.setDescription(cursor.getString(cursor.getColumnIndex("description")));

                if (!entry.getPackageName().equalsIgnoreCase("screenoff")) {
                    recentApps.add(entry);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return recentApps;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    public void setLastOpenTime(long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Total usage as accumulated by recordAppOpen, in the unit of the open times it was given.
     */
    public long getTimeInUsed() {
        return timeInUsed;
    }

    public void setTimeInUsed(long timeInUsed) {
        this.timeInUsed = timeInUsed;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}

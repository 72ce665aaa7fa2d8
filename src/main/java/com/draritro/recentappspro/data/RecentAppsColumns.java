package com.draritro.recentappspro.data;

/**
 * Columns of the recent apps table that RecentAppsContentProvider serves.
 */
public class RecentAppsColumns {
    /**
     * The names and order match the CREATE TABLE in RecentAppsContentProvider, so keep the two in
     * step.
     */
    public static final String[] projection = new String[]{
            "_id", "lastopentime", "createdon", "packagename", "apptitle", "timeinused", "description"};
}

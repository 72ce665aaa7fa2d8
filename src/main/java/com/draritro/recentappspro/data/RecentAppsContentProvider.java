/*
 * Keeps rows in one SQLite table inside recentapps.db, through a SQLiteOpenHelper built in
 * onCreate. No operation reads the Uri it is given beyond passing it on. query opens the readable
 * database; insert, update and delete open the writable one. The table is created the first time
 * either database is opened.
 */
package com.draritro.recentappspro.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * One table of app opens and their time in use. Selections, arguments and sort orders (which may
 * end in a LIMIT) are passed to SQLite as the callers give them.
 */
public class RecentAppsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.draritro.recentappspro.data.RecentAppsContentProvider";
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/recentapps");
    private static final String TABLE = "recentapps";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Building the helper does not open the file. The database and its table are created on
        // the first getReadableDatabase or getWritableDatabase call, so onCreate can return true
        // at once.
        helper = new SQLiteOpenHelper(getContext(), "recentapps.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "lastopentime INTEGER, createdon INTEGER, packagename TEXT, apptitle TEXT, "
                        + "timeinused INTEGER, description TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With a null projection, all columns are returned.
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // This is the directory form of the MIME type, and it is the same for every Uri.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the insert fails, and that id is appended to the
        // Uri as it stands.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return ContentUris.withAppendedId(contentUri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection removes every row.
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}

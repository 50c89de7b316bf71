/*
 * Opens android_apps.db, whose single android_app table holds promoted apps, and reads back the
 * oldest row as an AndroidApp. Each getShareApp call opens its own helper and closes the cursor
 * and the helper in finally blocks, so callers keep nothing open. Rows get in by inserting
 * straight into TABLE_NAME.
 */
package com.nordetix.apps.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordetix.apps.bean.AndroidApp;

/**
 * The apps that the more-apps library keeps locally, one row each in the order they were stored.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "android_apps.db";
    private static final int DB_VERSION = 1;
    /**
     * Public so that callers can insert rows into the table directly.
     */
    public static final String TABLE_NAME = "android_app";
    // Column order is the order of AndroidApp's constructor arguments.
    private static final String[] COLUMNS = { "id", "name", "package_name", "icon_url", "image_url", "app_desc",
            "is_new", "download_url", "version_code", "version_name", "app_order", "language" };

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the row's own autoincrement key, kept apart from the app's id column; getShareApp
        // sorts by _id, so "first" means the first row inserted, not the lowest app id.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, name VARCHAR,"
                + " package_name VARCHAR, icon_url VARCHAR, image_url VARCHAR, app_desc VARCHAR, is_new INTEGER,"
                + " download_url VARCHAR, version_code INTEGER, version_name VARCHAR, app_order INTEGER,"
                + " language VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The first app stored, or null when none is kept.
     */
    public static AndroidApp getShareApp(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // Sorting by _id with a limit of 1 gives the single oldest row; the column indexes
            // read below follow the order of COLUMNS.
            Cursor c = helper.getReadableDatabase().query(TABLE_NAME, COLUMNS, null, null, null, null, "_id", "1");
            try {
                // An empty table gives null, not an exception.
                if (!c.moveToFirst()) {
                    return null;
                }
                // Indexes 0 to 11 match COLUMNS, so reordering or extending that array means
                // changing these reads and the AndroidApp constructor with it.
                return new AndroidApp(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getInt(6), c.getString(7), c.getInt(8), c.getString(9), c.getInt(10),
                        c.getString(11));
            } finally {
                // Closed before the helper, on both the null and the row path.
                c.close();
            }
        } finally {
            helper.close();
        }
    }
}

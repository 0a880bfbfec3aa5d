/*
 * Wraps the asset-based SQLite helper for the bundled database, holding the open database and one
 * shared cursor that BackAsyncTask fills and the activity reads. When no database is set yet, init
 * starts a background install and returns DIALOG_TYPE_PROGRESS_INSTALL_DB. Otherwise it compares
 * the version table with the app's version_number string. On the first mismatch it deletes the
 * file and reinstalls; later mismatches or SQL errors return an error code and set dbError. A
 * successful check returns DIALOG_TYPE_NONE.
 */
package com.elvizo.EHSPocketGuide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;

public class DBHelper extends SQLiteAssetHelper implements Constants {
    private SQLiteDatabase db;
    private Cursor cursor;
    private MainActivity mainAct;
    private boolean dbError;
    /**
     * Counts version mismatches. Only the first one triggers a reinstall.
     */
    private int updateAttempts = 0;

    public DBHelper(MainActivity mainAct) {
        // Database version 1. The storage directory comes from getPathToDB.
        super(mainAct, S_DB_NAME, getPathToDB(mainAct, null), null, 1);
        this.mainAct = mainAct;
    }

    public int init() {
        dbError = false;

        int errorCode = DIALOG_TYPE_PROGRESS_INSTALL_DB;

        if (db == null) {
            // The install runs in the background, and that task calls attemptStart when it is
            // done.
            new BackAsyncTask(mainAct, true).execute();
        } else {
            try {
                cursor = db.rawQuery(S_QUERY_VERSION, null);
                cursor.moveToFirst();
                // The version is the first column of the first row of the version table.
                String version = cursor.getString(0);
                // Make sure they match.
                if (version.equals(mainAct.getResources().getString(R.string.version_number))) {
                    errorCode = DIALOG_TYPE_NONE;
                } else {
                    // Post-increment: the first mismatch reads 0 and reinstalls, and any later one
                    // reports DIALOG_TYPE_ERROR_DB_VERSION.
                    if (updateAttempts++ == 0) {
                        // delete old database
                        String dbPath = db.getPath();
                        // The database is closed before its file is deleted. Nulling db makes the
                        // next init take the install path.
                        close();
                        deleteDB(dbPath);
                        db = null;
                        Log.d("Versions didn't match.", "Updating the file from the .apk.");
                        new BackAsyncTask(mainAct, true).execute();
                    } else {
                        // Have already updated once, but cannot now update.
                        errorCode = DIALOG_TYPE_ERROR_DB_VERSION;
                        dbError = true;
                    }
                }
            } catch (SQLiteException e) {
                Log.e("SQLite Error", e.getLocalizedMessage());
                errorCode = DIALOG_TYPE_ERROR_DB_GENERAL;
                dbError = true;
            }
        }

        return errorCode;
    }

    public synchronized void close () {
        super.close();

        if (cursor != null)
            cursor.close();

        if (db != null)
            db.close();

    }

    /**
     * Uses its own cursor and closes it, leaving the shared cursor unchanged. db must already be
     * set.
     */
    public int getCount (String selectQuery, String[] selectionArgs) {
        Cursor countCursor = db.rawQuery(selectQuery, selectionArgs);
        int count = countCursor.getCount();
        countCursor.close();
        return count;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setDB (SQLiteDatabase db) {
        this.db = db;
    }

    public boolean deleteDB (String dbPath) {
        return new File (dbPath).delete();
    }

    /**
     * Left empty: updates are handled by init's version check, which deletes the file and
     * reinstalls it.
     */
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Replaces the shared cursor that getCursor returns. BackAsyncTask calls it from its
     * background thread.
     */
    public void setCursor(String query, String[] queryParams) {
        this.cursor = db.rawQuery(query, queryParams);
    }

    public boolean getDBError () {
        return dbError;
    }
    // Returns the directory path to the dakota.db
    // Returns null directory if doesn't meet min memory needs
    private static String getPathToDB(MainActivity context, String defaultPath) {
        // With the app on the SD card and external storage mounted, more than 100 free on external
        // storage gives the external files directory. Otherwise the path stays as passed in, or
        // becomes null when internal space is also 100 or less. Because the constructor passes
        // null, only the external case gives a non-null path.
        if (Utilities.isInstalledOnSdCard(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Utilities.getMemoryFree(Utilities.Which_Drive.external) > 100) {
                defaultPath = context.getExternalFilesDir(null).getAbsolutePath();
            } else if ((Utilities.getMemoryFree(Utilities.Which_Drive.internal)) > 100) {
                // Keep the default path on internal storage.
            } else
                defaultPath = null;

        } else if (Utilities.getMemoryFree(Utilities.Which_Drive.internal) > 100) {
            // Keep the default path on internal storage.
        } else
            defaultPath = null;

        return defaultPath;
    }
}

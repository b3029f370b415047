/*
 * A SQLite store of the cameras each user has added, in one table keyed by user and uid.
 */
package com.zaldefen.ulifeplus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's cameras, stored per user.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ulifeplus.db";
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The (user, uid) key lets one uid belong to several users, but only once to each user.
        db.execSQL("CREATE TABLE devices (user TEXT NOT NULL, uid TEXT NOT NULL, name TEXT, password TEXT, PRIMARY KEY (user, uid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasUid(String user, String uid) {
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM devices WHERE user = ? AND uid = ?", new String[]{user, uid});
        try {
            // A row exists exactly when the cursor can move to a first row. The cursor is closed
            // in finally even if that move throws.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void addDevice(String user, String uid, String name, String password) {
        ContentValues values = new ContentValues();
        values.put("user", user);
        values.put("uid", uid);
        values.put("name", name);
        values.put("password", password);
        // insert returns -1 and adds nothing, rather than throwing, when the (user, uid) pair
        // already exists. addCameraImpl therefore calls hasUid first.
        getWritableDatabase().insert("devices", null, values);
    }
}

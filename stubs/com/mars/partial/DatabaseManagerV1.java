/*
 * Stand-in for the older version's SQLite device list. Its schema, in database "device.db":
 *   CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_uid TEXT NOT NULL,
 *                        channel_index INTEGER NOT NULL DEFAULT 0)
 */
package com.mars.partial;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManagerV1 extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "device.db";
    public static final String TABLE_DEVICE = "device";

    public DatabaseManagerV1(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " dev_uid TEXT NOT NULL, channel_index INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The devices in the order they were added. */
    public List<DeviceInfo> LoadDevices() {
        List<DeviceInfo> devices = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_DEVICE, new String[]{"dev_uid", "channel_index"},
                null, null, null, null, "_id")) {
            while (c.moveToNext())
                devices.add(new DeviceInfo(c.getString(0), c.getInt(1)));
        }
        return devices;
    }
}

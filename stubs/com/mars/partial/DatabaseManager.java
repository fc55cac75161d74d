/*
 * Stand-in for the vendor's device list manager: the device list in memory, read from and saved to
 * a file holding a JSON array of DeviceInfo.ToJSONObject(), or read from the older version's
 * SQLite list (DatabaseManagerV1).
 */
package com.mars.partial;

import com.mars.cloud.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
    private static final List<DeviceInfo> _Devices = new ArrayList<>();

    /** false when the file can't be read; the list then stays as it was. */
    public static synchronized boolean LoadData(String path) {
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), Charset.defaultCharset()));
            List<DeviceInfo> devices = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                devices.add(new DeviceInfo(o.getString("UID"), o.optInt("ChannelIndex")));
            }
            _Devices.clear();
            _Devices.addAll(devices);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Takes the older version's devices, after the ones held when append is true. */
    public static synchronized boolean LoadData(DatabaseManagerV1 dbV1, boolean append) {
        if (!append)
            _Devices.clear();
        return _Devices.addAll(dbV1.LoadDevices());
    }

    public static void SaveDataAsync(final String path) {
        final JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < DataCount(); i++)
                array.put(Get(i).ToJSONObject());
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Tools.Bytes2File(path, array.toString().getBytes(Charset.defaultCharset()));
            }
        }).start();
    }

    public static synchronized int DataCount() {
        return _Devices.size();
    }

    public static synchronized DeviceInfo Get(int index) {
        return _Devices.get(index);
    }
}

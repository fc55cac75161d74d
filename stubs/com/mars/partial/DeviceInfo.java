/*
 * Stand-in for the vendor's device record: the UID and channel that this app reads, and the JSON
 * form in which the device list files hold it.
 */
package com.mars.partial;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public String UID;
    public int ChannelIndex;

    public DeviceInfo(String uid, int channelIndex) {
        UID = uid;
        ChannelIndex = channelIndex;
    }

    public JSONObject ToJSONObject() throws JSONException {
        return new JSONObject().put("UID", UID).put("ChannelIndex", ChannelIndex);
    }
}

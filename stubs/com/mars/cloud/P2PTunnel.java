/*
 * Plain stand-in for the camera at the other end of the P2P tunnel. It serves the camera's
 * recordings from <UID>.json, a JSON array of entries (channel 1-based, event, status, utctime in
 * ms, endflag, ...), in the folder that the system property "p2p.recordings" names. No file: the
 * camera does not answer (null). Channels passed in are 0-based, as the app counts them.
 */
package com.mars.cloud;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class P2PTunnel {
    private static final int MAX_EVENTS = 160;
    private final String _UID;

    public P2PTunnel(String uid) {
        _UID = uid;
    }

    private File recordings() {
        return new File(System.getProperty("p2p.recordings", "."), _UID + ".json");
    }

    private JSONArray load() {
        try {
            return new JSONArray(new String(Files.readAllBytes(recordings().toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** The local wall-clock time of a UTC instant, in millis with its fields read as UTC. */
    private static long wallClock(JSONObject entry) {
        long utc = entry.optLong("utctime");
        return utc + TimeZone.getDefault().getOffset(utc);
    }

    /**
     * The entries of that channel (negative: all) whose wall-clock time lies in [start, end],
     * newest first, at most 160, each with time_buffer and localtime added.
     */
    public JSONArray GetEventList(int channel, long start, long end, int event, int status, int reserved, int timeout) {
        JSONArray all = load();
        if (all == null)
            return null;
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.optJSONObject(i);
            long local = wallClock(entry);
            if ((channel < 0 || entry.optInt("channel") == channel + 1) && local >= start && local <= end)
                found.add(entry);
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("utctime"), a.optLong("utctime"));
            }
        });
        JSONArray answer = new JSONArray();
        try {
            for (JSONObject entry : found.subList(0, Math.min(MAX_EVENTS, found.size()))) {
                long local = wallClock(entry);
                JSONObject copy = new JSONObject(entry.toString());
                copy.put("localtime", local);
                copy.put("time_buffer", Base64.encodeToString(P2PCommand.STimeDay.parseContent(local), Base64.NO_WRAP));
                answer.put(copy);
            }
        } catch (Exception e) {
            return null;
        }
        return answer;
    }

    /** Removes that channel's recording at that time; true if one was removed. */
    public boolean DeletePlayback(int channel, P2PCommand.STimeDay time, int count, int timeout) {
        JSONArray all = load();
        if (all == null)
            return false;
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.optJSONObject(i);
            if (entry.optInt("channel") == channel + 1 && wallClock(entry) / 1000 == time.getTimeInMillis(true) / 1000) {
                all.remove(i);
                try {
                    Files.write(recordings().toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }
}

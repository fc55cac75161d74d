/*
 * Opens the event list for one device, named by UID in the "dev_uid" extra. onCreate looks that
 * UID up in DatabaseManager and gives EventFragmentOld's static fields a new client and a tunnel
 * for the UID. It then adds the fragment. The statics are set before the layout and fragment
 * exist, so anything the fragment reads there already holds this device's values.
 */
package com.synerix.ihomecam;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mars.cloud.MetaClient;
import com.mars.cloud.P2PTunnel;
import com.mars.partial.DatabaseManager;

import tw.com.surveillance.ihomecam.R;

/**
 * Hosts EventFragmentOld for the device whose UID comes in the "dev_uid" extra.
 */
public class EventListActivity extends AppCompatActivity {
    public static EventListActivity _this = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _this = this;
        String uid = getIntent().getStringExtra("dev_uid");
        // Cleared first so that an unknown UID leaves it null rather than holding the previous
        // device's record. The loop keeps going after a match, so with duplicate UIDs the last
        // match wins.
        EventFragmentOld.mDevice = null;
        for (int i = 0; i < DatabaseManager.DataCount(); i++) {
            if (DatabaseManager.Get(i).UID.equals(uid))
                EventFragmentOld.mDevice = DatabaseManager.Get(i);
        }
        EventFragmentOld._Client = new MetaClient.Client();
        EventFragmentOld._Tunnel = new P2PTunnel(uid);
        setContentView(R.layout.event_list);
        // Only on a fresh start: after recreation the fragment manager restores the earlier
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.eventFragmentContainer, new EventFragmentOld()).commit();
    }
}

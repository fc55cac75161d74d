/*
 * Lists the UIDs of the devices held in DatabaseManager, opens the event list for the row tapped,
 * and has a button to the support screen. The list is built once in onCreate, so FastInitial has
 * to load the file before then for devices to appear. When a push launch has set _PushMsg_Login to
 * 1, onCreate also opens that device's event list straight away, with the pushed channel.
 */
package com.synerix.ihomecam;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.mars.cloud.Tools;
import com.mars.partial.DatabaseManager;

import java.util.ArrayList;

import tw.com.surveillance.ihomecam.R;

/**
 * Device list. A push launch (set by SplashScreenActivity) opens that device's event list once.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set to 1 by a push launch. onCreate puts it back to 0 before opening the list, so a second
     * MainActivity in the same process opens nothing.
     */
    public static int _PushMsg_Login = 0;
    public static String _PushMsg_UID = "";
    public static int _PushMsg_Channel = 0xFF;

    /**
     * Loads the device list that SplashScreenActivity.showDialog writes (Documents/DevInfo.dat).
     */
    public static void FastInitial(Context context, String pushUID) {
        // The path is in app-specific external storage under Documents, the same place
        // MainActivityTest writes its fixture.
        String path = new ContextWrapper(context).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/DevInfo.dat";
        DatabaseManager.LoadData(path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        try {
            // Final so that the click listener can read it. The adapter shows this same list, so
            // uids.get(position) is the device on the tapped row.
            final ArrayList<String> uids = new ArrayList<>();
            for (int i = 0; i < DatabaseManager.DataCount(); i++)
                uids.add(DatabaseManager.Get(i).UID);
            ListView deviceListView = findViewById(R.id.deviceListView);
            deviceListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, uids));
            deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openEventList(uids.get(position));
                }
            });
            findViewById(R.id.btnSupport).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, SupportActivity.class));
                }
            });

            if (_PushMsg_Login == 1) {
                _PushMsg_Login = 0;
                // The pushed channel becomes the search channel the event list starts with, as
                // given: a push carrying channel 2 leaves SearchEventActivity._Channel at 2.
                SearchEventActivity._Channel = _PushMsg_Channel;
                openEventList(_PushMsg_UID);
            }
        } catch (Exception e) {
            // Any failure while building the screen is only logged, so the activity stays open
            // with whatever was set up before it.
            Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass());
        }
    }

    private void openEventList(String uid) {
        startActivity(new Intent(this, EventListActivity.class).putExtra("dev_uid", uid));
    }
}

package com.synerix.ihomecam;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.com.surveillance.ihomecam.R;

/**
 * Plays the event that EventFragmentOld put into _CurrentEvent and marks it played. Leaving it
 * tells the fragment to redraw the list without fetching it again.
 */
public class PlaybackActivity extends AppCompatActivity {
    public static AlertEvent _CurrentEvent = null;
    /** Titles of the events played in this process. */
    public static ArrayList<String> _PlayedList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback);
        if (_CurrentEvent == null)
            return;
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(_CurrentEvent.eventTime.getTimeInMillis(false)));
        ((TextView) findViewById(R.id.txtPlaybackInfo)).setText(String.format("%s\nCH%02d\n%s",
                getIntent().getStringExtra("dev_uid"), _CurrentEvent.channelDisplay, time));
        _PlayedList.add(_CurrentEvent.title);
        _CurrentEvent.hadPlayed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventFragmentOld._isFromPlayback = true;
        EventFragmentOld.RefreshUI();
    }
}

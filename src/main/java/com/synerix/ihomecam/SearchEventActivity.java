/*
 * Edits the time window and channel that the event list searches, all kept in static fields shared
 * with EventFragmentOld. onCreate fills the three boxes from the current statics. Search writes
 * the statics and the _isFromSearchEvent flag only when all three boxes parse, then closes. A
 * failed search therefore leaves the previous window untouched.
 */
package com.synerix.ihomecam;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.surveillance.ihomecam.R;

/**
 * Search window for the event list: start, end and channel ("all", or its number). Search sets the
 * fields that EventFragmentOld reads and returns to it.
 */
public class SearchEventActivity extends AppCompatActivity {
    /**
     * Milliseconds since the epoch, the unit that Date and SimpleDateFormat use.
     */
    public static long _StartTime = 0;
    public static long _EndTime = 0;
    /** 0-based channel index; -1 for all channels. */
    public static int _Channel = -1;

    private final SimpleDateFormat _Format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private EditText _edtStart, _edtEnd, _edtChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_event);
        // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
        // them into the next year.
        _Format.setLenient(false);
        _edtStart = findViewById(R.id.edtStartTime);
        _edtEnd = findViewById(R.id.edtEndTime);
        _edtChannel = findViewById(R.id.edtChannel);
        _edtStart.setText(_Format.format(new Date(_StartTime)));
        _edtEnd.setText(_Format.format(new Date(_EndTime)));
        // The box shows the 1-based number: a stored _Channel of 1 appears as "2".
        _edtChannel.setText(_Channel < 0 ? "all" : String.valueOf(_Channel + 1));
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search();
            }
        });
    }

    private void Search() {
        try {
            // The format has minutes only, so seconds are lost: a stored 10:15:42 comes back as
            // 10:15:00.
            long start = _Format.parse(_edtStart.getText().toString().trim()).getTime();
            long end = _Format.parse(_edtEnd.getText().toString().trim()).getTime();
            String channel = _edtChannel.getText().toString().trim();
            int channelIndex = -1;
            if (!channel.equalsIgnoreCase("all")) {
                // Converts back to a 0-based index: "2" gives 1. "0" or a negative gives less than
                // zero and is rejected below, and an empty or non-numeric box throws in parseInt.
                channelIndex = Integer.parseInt(channel) - 1;
                if (channelIndex < 0)
                    throw new NumberFormatException(channel);
            }
            // Written only after every field has parsed, so the statics never hold a half-applied
            // search.
            _StartTime = start;
            _EndTime = end;
            _Channel = channelIndex;
            EventFragmentOld._isFromSearchEvent = true;
            finish();
        } catch (Exception e) {
            // Any parse failure lands here and keeps the screen open for correction.
            Toast.makeText(this, "Please fill in every field: yyyy/MM/dd HH:mm, and all or a channel number.", Toast.LENGTH_SHORT).show();
        }
    }
}

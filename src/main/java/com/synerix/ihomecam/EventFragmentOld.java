/*
 * Lists a camera's recorded events for a search window and lets the user play or delete them. The
 * window and channel come from SearchEventActivity's static fields. Refresh shifts them by the
 * local time-zone offset and hands them to the adapter's GetEventList, which queries _Tunnel on a
 * SafeThread, builds AlertEvent rows and adds them to the list on the UI thread. When the list
 * size is a multiple of 160, the adapter shows one extra "load more" row. Clicking that row
 * fetches the next range from the _More_ bounds saved while the last event was parsed. Tapping an
 * event opens PlaybackActivity, and a long press asks to delete its recording, after which the
 * window is fetched again.
 */
package com.synerix.ihomecam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.mars.cloud.MetaClient;
import com.mars.cloud.P2PCommand;
import com.mars.cloud.P2PTunnel;
import com.mars.cloud.Tools;
import com.mars.partial.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.surveillance.ihomecam.R;

public class EventFragmentOld extends Fragment
{
    private static final String TAG = "EventFragmentOld";
    /**
     * Set outside this class; PlayBackDelete returns without deleting when it is null.
     */
    public static MetaClient.Client _Client = null;
    /**
     * Every camera query here goes through this tunnel: the event list and playback deletion. When
     * it is null, a fetch adds no rows but still closes the waiting dialog and releases the fetch
     * guard.
     */
    public static P2PTunnel _Tunnel=null;
    /**
     * Its UID and ChannelIndex go into the extras for SearchEventActivity and PlaybackActivity, so
     * it must be set before those clicks happen.
     */
    public static DeviceInfo mDevice=null;
    /**
     * Static handle to the live fragment, used by the static Refresh, the adapter and the
     * listeners. It is set in onCreateView and onResume and cleared in onStop.
     */
    public static EventFragmentOld _this = null;
    /**
     * While true, onResume keeps the rows already shown instead of fetching again.
     */
    public static boolean _isFromPlayback = false;
    /**
     * Tells GetEventList to empty the list before fetching. Clear resets it to false, so each time
     * it is set true the list is emptied once and later fetches append.
     */
    public static boolean _isFromSearchEvent =false;
    public static AlertEvent _CurrentEvent = null;
    /**
     * Channel filter copied from SearchEventActivity._Channel in Refresh. Below zero keeps every
     * channel; otherwise only events whose zero-based channel matches are kept.
     */
    public static int _ChannelIndex = -1;

    private View _ContentView = null;
    private ListView _EventListView = null;
    private TextView _tvDeviceName = null;
    private TextView _tvTimeSection = null;
    private ImageView _btnEventSearch = null;

    /**
     * The one adapter shared by the list, Refresh and RefreshUI; Refresh creates it again if it is
     * null.
     */
    public static OneDayEventContent _EventContent = null;
    /**
     * Single-fetch guard: set true when a fetch starts and false only in PostProcessorUI, so any
     * GetEventList call made while a fetch runs is dropped.
     */
    private static boolean _IsGettingEventList = false;
    /**
     * Bounds of the next page, without the time-zone shift. They are set from the last event of a
     * multi-event result and read by the load-more click.
     */
    public static long _More_StartTime = 0;
    public static long _More_EndTime = 0;
    boolean isShowLoadMore = false;

    /**
     * Status of the last event parsed; the load-more click uses it to choose its range.
     */
    private static int _status;
    private static long _DefaultInterval = 1000 * 60 * 60; //1 hour
    /**
     * Set true again for every parsed event. It becomes false only when the last event of a
     * multi-event result has a status other than 0 or 1, which sends the load-more click to its
     * final branch.
     */
    private static boolean _is9300 =true;



    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        try
        {
            // The static methods and listeners reach this instance through _this, so it is set
            // before anything else.
            _this = this;
            _isFromPlayback = false;

            // A fresh adapter for each new view; Refresh attaches it to the list.
            _EventContent = new OneDayEventContent(getActivity());
            _ContentView = inflater.inflate(R.layout.fragment_event_old, container, false);
            _tvDeviceName = _ContentView.findViewById(R.id.tv_DeviceName);
            _tvTimeSection = _ContentView.findViewById(R.id.tv_TimeSection);
            _btnEventSearch = _ContentView.findViewById(R.id.btn_EventSearch);
            _EventListView = _ContentView.findViewById(R.id.eventListView);
            _EventListView.setOnItemClickListener(OnEventItemClickListener);
            _EventListView.setOnItemLongClickListener(OnEventItemLongClickListener);

            // Default search window: the last 24 hours, since _DefaultInterval * 24 = 3,600,000 *
            // 24 = 86,400,000 ms before now.
            SearchEventActivity._EndTime = Calendar.getInstance().getTime().getTime();
            SearchEventActivity._StartTime=Calendar.getInstance().getTime().getTime()-(_DefaultInterval *24);

            _btnEventSearch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // A null mDevice throws here; the catch only logs it, and the search
                        // screen does not open.
                        Bundle extras = new Bundle();
                        extras.putString("dev_uid", mDevice.UID);

                        startActivity(new Intent(EventListActivity._this, SearchEventActivity.class).putExtras(extras));

                    }catch(Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
                }
            });

            return _ContentView;
        }
        catch (Exception e) { Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass()); }
        // Reached only when building the view threw.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            super.onConfigurationChanged(newConfig);
        }
        catch (Exception e) { Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass()); }
    }

    @Override
    public void onResume()
    {
        try {
            super.onResume();
            // onStop clears _this, so it is set again here before Refresh uses it.
            _this = this;
            // Clearing the flag turns long-press delete back on until a multi-event fetch sets it
            // again.
            this._ShowMore = false;

            // Coming back from playback keeps the current rows and their scroll state instead of
            // fetching again.
            if (!_isFromPlayback)
                Refresh();
        }
        catch (Exception e) { Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass()); }
    }

    /**
     * Posts notifyDataSetChanged to the UI thread of EventListActivity._this. It is static, so it
     * can be called without a fragment reference.
     */
    public static void RefreshUI()
    {
        try {
            Tools.runOnUiThreadSafe(EventListActivity._this, new Runnable() {
                @Override
                public void run() {
                    try {
                        _EventContent.notifyDataSetChanged();

                    } catch (Exception ex) {
                        Tools.ExceptionMsgPrintOut(ex, new Object() {
                        }.getClass());
                    }
                }
            });
        }catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object() { }.getClass());}
    }


    @Override
    public void onStop()
    {
        try {
            super.onStop();
            this._ShowMore = false;
            this._isFromPlayback = false;
            // With _this null, Refresh returns at once while the fragment is stopped.
            _this = null;
        }
        catch (Exception e) { Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass()); }
    }


    /**
     * Shows the search window, rebinds the adapter and fetches the whole window again, all on the
     * UI thread. Callers need only the static state to be set.
     */
    public static void Refresh()
    {
        try
        {
            // No live fragment or activity means there is no view to update.
            if (_this == null || _this.getActivity() == null)
                return;

            _this.getActivity().runOnUiThread(new Runnable()
            {
                @SuppressLint("SetTextI18n")
                @Override
                public void run()
                {
                    try
                    {
                        if (_this._tvDeviceName != null)
                            _this._tvDeviceName.setText(_this.getActivity().getString(com.mars.R.string.app_name));
                        if (_this._EventListView != null)
                        {
                            if(_EventContent == null)
                                _EventContent = new OneDayEventContent(_this.getActivity());

                            // Setting the adapter to null first makes the list bind again even
                            // when _EventContent is the same instance; the null check that follows
                            // then always passes.
                            _this._EventListView.setAdapter(null);
                            if (_this._EventListView.getAdapter() == null) {
                                _this._EventListView.setAdapter(_EventContent);
                            }


                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");

                            OneDayEventContent adapter = (OneDayEventContent) _this._EventListView.getAdapter();
                            Date _start = Calendar.getInstance().getTime();
                            Date _end = Calendar.getInstance().getTime();

                            // The channel filter is read from the search screen again on each
                            // refresh, so a new search choice takes effect here.
                            _ChannelIndex = SearchEventActivity._Channel;
                            _start.setTime(SearchEventActivity._StartTime);
                            _end.setTime(SearchEventActivity._EndTime);
                            _this._tvTimeSection.setText(sdf.format(_start)+ " - "+ sdf.format(_end));

                            // getOffset for the current instant includes daylight saving, in ms.
                            // In a UTC+8 zone, 28,800,000 is added to both bounds before they
                            // reach the camera.
                            int timeOffset = new GregorianCalendar().getTimeZone().getOffset(System.currentTimeMillis());
                            // The whole window is fetched again, so it replaces the rows shown.
                            _isFromSearchEvent = true;
                            adapter.GetEventList((SearchEventActivity._StartTime + timeOffset), (SearchEventActivity._EndTime + timeOffset));

                        }
                    }
                    catch (Exception ex)
                    {
                        Tools.ExceptionMsgPrintOut(ex, new Object()
                        {
                        }.getClass());
                    }

                }
            });

        }
        catch (Exception ex)
        {
            Tools.ExceptionMsgPrintOut(ex, new Object()
            {
            }.getClass());

        }
    }

    /**
     * Asks for confirmation. OK runs PlayBackDelete for the row; Cancel only closes the dialog.
     */
    public void  DialogMessageShow( final OneDayEventContent _content , final int position, View v)
    {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Message");

        alertDialog.setMessage("Do you want to delete the video file?");

        alertDialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

                PlayBackDelete(_content, position, v);

            }
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        alertDialog.create().show();
    }



    public void PlayBackDelete(final OneDayEventContent _content, int position, View v)
    {
        // Long press refuses the load-more row, so position is always an index into _EventList
        // here.
        final AlertEvent _event = _content._EventList.get(position);

       if (_Client == null ||_event == null)
            return;

        // The delete waits up to 10000 ms for the camera, so it runs off the UI thread. On success
        // the list is fetched again over the search window, replacing the rows shown.
        new Tools.SafeThread(getActivity(), Tools.GetFunctionName(new Object() {}.getClass()))
        {
            boolean _deleted = false;

            @Override
            public void Processor()
            {
                // _event.channel is the zero-based channel, which is the display number minus one,
                // set in GetEventList.
                _deleted = _Tunnel.DeletePlayback(_event.channel, _event.eventTime, 1, 10000);
            }

            @Override
            public void PostProcessorUI()
            {
                if (_deleted)
                {
                    // The search bounds get the same time-zone shift that Refresh adds.
                    int timeOffset = new GregorianCalendar().getTimeZone().getOffset(System.currentTimeMillis());
                    _isFromSearchEvent = true;
                    _content.GetEventList(SearchEventActivity._StartTime + timeOffset, SearchEventActivity._EndTime + timeOffset);
                    Toast.makeText(getActivity(), "Delete PlayBack history OK.", Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(getActivity(), "Delete PlayBack history fail.", Toast.LENGTH_SHORT).show();
            }
        }.start();

    }



    /**
     * Posts a long toast on the UI thread, so it can be called from worker threads; it needs _this
     * to have an activity.
     */
    public void ShowMessageToast(final String _msg)
    {
        _this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),_msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Set true by GetEventList when a result has more than one event. While it is true, long press
     * does not offer deletion; onResume and onStop reset it.
     */
    public  boolean _ShowMore = false;
    private AdapterView.OnItemClickListener OnEventItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {


                // A null adapter means nothing is bound yet, so the click is ignored.
                OneDayEventContent adapter = (OneDayEventContent) parent.getAdapter();
                if (adapter == null) return;
                // Only the extra row that getCount adds when the size is a multiple of 160 has
                // position equal to the size. For example, with 160 events, row 160 is "load
                // more".
                if (position == adapter._EventList.size()) {


                    // The same local offset that Refresh adds. The load-more fetch does not set
                    // _isFromSearchEvent, so its results are appended to the rows shown.
                    int timeOffset = new GregorianCalendar().getTimeZone().getOffset(System.currentTimeMillis());
                    // For status 1, the range runs from the search start to 2000 ms before the
                    // last event's time. If _More_EndTime is 10,000,000, the end bound is
                    // 10,000,000 + offset - 2000.
                    if (_status == 1) {
                        adapter.GetEventList(_More_StartTime + timeOffset, (_More_EndTime + timeOffset - 2000));

                    }  else if (_is9300) {

                        if (_More_EndTime > SearchEventActivity._EndTime) {
                            _More_EndTime = SearchEventActivity._EndTime + timeOffset;
                        }

                        // For status 0, the range runs from the last event's time to the end of
                        // the search window, both shifted by the offset.
                        adapter.GetEventList(_More_StartTime + timeOffset, SearchEventActivity._EndTime+timeOffset);

                    } else {
                        // Any other status gives the same range as status 1.
                        adapter.GetEventList(_More_StartTime + timeOffset, (_More_EndTime + timeOffset - 2000));
                    }
                }  else {
                    // PlaybackActivity reads the chosen event from its static field, so the field
                    // is set before the activity starts.
                    PlaybackActivity._CurrentEvent = adapter._EventList.get(position);


                    if (PlaybackActivity._CurrentEvent != null) {
                        Tools.Log_2.Print(Log.VERBOSE, "channel : " + PlaybackActivity._CurrentEvent.channel + " - > " + PlaybackActivity._CurrentEvent.eventTime.hour + ":" + _EventContent._EventList.get(position).eventTime.minute);
                        Bundle extras = new Bundle();
                        extras.putString("dev_uid", mDevice.UID);
                        // The channel extra is the device's ChannelIndex, not the event's channel.
                        extras.putInt("camera_channel", mDevice.ChannelIndex);
                        _this.startActivity(new Intent(_this.getActivity(), PlaybackActivity.class).putExtras(extras));


                    }

                }

            } catch (Exception e) {
                Tools.ExceptionMsgPrintOut(e, new Object() {
                }.getClass());
            }
        }
    };


    private AdapterView.OnItemLongClickListener OnEventItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Returning false leaves the press unconsumed, so no delete dialog appears while
            // _ShowMore is set.
            if (_this._ShowMore)
                return false;


            OneDayEventContent _content = (OneDayEventContent) parent.getAdapter();
            // The extra "load more" row past the last event holds no recording to delete.
            if (_content == null || position == _content._EventList.size())
                return false;

            _this.DialogMessageShow(_content, position, view);

            return true;
        }
    };
    //Current Event List Class

    private static class OneDayEventContent extends ArrayAdapter
    {
        /**
         * One calendar in the default zone, reused by getView to format every row, so it must be
         * used only on the UI thread.
         */
        private Calendar _LocalCalendar = Calendar.getInstance(TimeZone.getDefault());
        /**
         * ZONE_OFFSET is the raw offset without daylight saving, in ms. The constructor logs it in
         * minutes (28,800,000 / 60 / 1000 = 480), and each parsed event stores it as timeOffset.
         */
        private int _TimeZoneOffset = _LocalCalendar.get(Calendar.ZONE_OFFSET);
        private Context _Parent = null;

        /**
         * Rows shown by the list. They are filled only in PostProcessorUI and emptied only by
         * Clear.
         */
        private ArrayList<AlertEvent> _EventList = new ArrayList<AlertEvent>();
        @Override
        public Object getItem(int position) { return _EventList.get(position); }

        @Override
        public int getCount() {

            if (_EventList.size() == 0)
                return 0;

            // A size that is a multiple of 160 gets one extra row for "load more". For example,
            // 160 events give 161 rows, while 150 events give 150 rows and no extra row.
            if (_EventList.size() % 160 == 0) {

                return _EventList.size() + 1;
            } else

                return _EventList.size();
        }
        /**
         * _Parent is kept for inflating row views in getView.
         */
        public OneDayEventContent(Context context)
        {
            super(context, R.layout.listitem_event_old);
            try
            {
                _Parent = context;
                Tools.Log_2.Print(Log.VERBOSE, "Local time zone offset (min) : " + (_TimeZoneOffset / 60 / 1000));
            }
            catch (Exception e) { Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass()); }
        }

        /**
         * Emptying the list also resets _isFromSearchEvent, so later fetches append until someone
         * sets it true again.
         */
        public void Clear()
        {
            try {
                _EventList.clear();
                this.notifyDataSetChanged();
                EventFragmentOld._isFromSearchEvent = false;
            }
            catch (Exception e) { Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass()); }
        }

        /**
         * Compares the event's title with each entry in PlaybackActivity._PlayedList; titles have
         * the form channelDisplay/utcSeconds built in GetEventList. A null event, an empty title
         * or any exception gives false.
         */
        public boolean CheckEventIsPlayed(AlertEvent _event)
        {
            try
            {
                if (_event == null || _event.title.length() <= 0) return false;
                for (String s : PlaybackActivity._PlayedList)
                {
                    if (_event.title.equals(s)) return true;
                }
            }
            catch (Exception e) { Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass()); }
            return false;
        }

        /**
         * Orders events newest first. compare returns o2 minus o1, which is positive when o2 is
         * later, so later events come earlier in the list.
         */
        private void eventListSort()
        {
            try
            {
                Collections.sort(_EventList, new Comparator<AlertEvent>() {
                    @Override
                    public int compare(AlertEvent o1, AlertEvent o2) {

                        return (int) (o2.eventTime.getTimeInMillis(true) - o1.eventTime.getTimeInMillis(true));
                    }
                });
            }
            catch (Exception e) { Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass()); }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            try
            {
                // Text sizes are set only when a row is inflated and stay on the view when it is
                // reused.
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(_Parent).inflate(R.layout.listitem_event_old, parent, false);
                    TextView timeText = convertView.findViewById(R.id.li_event_time_text);
                    TextView infoText = convertView.findViewById(R.id.li_event_info_text);
                    timeText.setTextSize(18);
                    infoText.setTextSize(16);
                }

                ImageView iv = convertView.findViewById(R.id.imageView4);
                TextView timeText = convertView.findViewById(R.id.li_event_time_text);
                TextView infoText = convertView.findViewById(R.id.li_event_info_text);
                // A reused view may have been the load-more row, with its icon hidden, left
                // padding and blue text. Visibility and padding are therefore reset each time, and
                // both branches below set the text color.
                iv.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.VISIBLE);
                timeText.setPadding(0, 0, 0, 0);

                // The extra row from getCount, which has no event behind it.
                if (position == _EventList.size()) {
                    if (infoText != null) {
                        timeText.setText(_this.getString(R.string.txtLoadMore));
                        infoText.setText("");
                        timeText.setPadding(290, 0, 0, 0);
                        timeText.setTextColor(Color.BLUE);
                        iv.setVisibility(View.GONE);
                    }
                } else {

                    AlertEvent _event = _EventList.get(position);
                    if (timeText != null && infoText != null && _event != null) {

                        // The event time is loaded into the shared local calendar so its fields
                        // can be read for formatting.
                        _LocalCalendar.setTimeInMillis(_event.eventTime.getTimeInMillis(false));

                        // Calendar.MONTH counts from zero, so 1 is added: January (0) prints as
                        // "01".
                        String _systemTime = String.format("%04d/%02d/%02d %02d:%02d:%02d",
                                _LocalCalendar.get(Calendar.YEAR), _LocalCalendar.get(Calendar.MONTH) + 1, _LocalCalendar.get(Calendar.DATE),
                                _LocalCalendar.get(Calendar.HOUR_OF_DAY), _LocalCalendar.get(Calendar.MINUTE), _LocalCalendar.get(Calendar.SECOND));

                        // A display channel of 3 prints as "CH03".
                        timeText.setText(String.format("CH%02d", _event.channelDisplay));
                        infoText.setText(_systemTime);
                        // Played rows are drawn in light grey. GetEventList always starts
                        // hadPlayed as false.
                        if (_event.hadPlayed) {
                            timeText.setTextColor(Color.LTGRAY);
                            infoText.setTextColor(Color.LTGRAY);
                        } else {
                            timeText.setTextColor(Color.BLACK);
                            infoText.setTextColor(Color.BLACK);
                        }
                    }
                }

            }
            catch (Exception e) { Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass()); }
            return convertView;
        }

        /**
         * Fetches events between _start and _end, which are already shifted by the time-zone
         * offset. It appends them to the list, or replaces the list when _isFromSearchEvent is
         * set. Only one fetch runs at a time.
         */
        public void GetEventList(final long _start, final long _end)
        {

            try
            {
                // Returning here leaves _isFromSearchEvent as it was, so the next accepted call
                // still clears the list.
                if (_IsGettingEventList) return;
                _IsGettingEventList = true;
                // The list is cleared when the whole search window is fetched again (a new search,
                // Refresh, the refetch after a delete). Otherwise new results are appended to the
                // rows already shown, which is how "load more" extends the list.
                if(_isFromSearchEvent ==true)
                {
                    Clear();
                }
                new Tools.SafeThread(_this.getActivity(), Tools.GetFunctionName(new Object() {}.getClass()))
                {
                    // The list view's adapter may change only on the UI thread, so the events are
                    // gathered here and added in PostProcessorUI.
                    ArrayList<AlertEvent> _Fetched = new ArrayList<AlertEvent>();

                    @Override
                    public void Processor()
                    {

                        try
                        {
                            Tools.Log_2.Print(Log.VERBOSE, "EventList UTCTime : " + _start + " ~ " + _end);
                            // The waiting dialog opened here is closed in PostProcessorUI.
                            Tools.ShowWaitingDialog(_this.getActivity(), "", _this.getActivity().getString(R.string.loading));

                            if (_Tunnel != null)
                            {
                                // Half-second pause before each query.
                                Thread.sleep(500);

                                JSONArray _array = _Tunnel.GetEventList(_ChannelIndex, _start, _end, 0, 0, 0, 60000);
                                if (_array != null)
                                {

                                    // A one-element result whose endflag is 2 shows the "other
                                    // playing" warning and stops the parse, so no rows are added.
                                    if(_array.length() ==1)
                                    {
                                        try {

                                            JSONObject jsonObject = _array.getJSONObject(0);
                                            int _endFlag = jsonObject.optInt("endflag");
                                            if(_endFlag ==2)
                                            {
                                                showOtherPlaying();
                                                return;
                                            }
                                        }catch (Exception ex ){Tools.ExceptionMsgPrintOut(ex, new Object() { }.getClass());}
                                    }


                                    // An empty result only shows "no result found"; any rows
                                    // already in the list stay.
                                    if (_array.length() == 0) {

                                        _this.getActivity().runOnUiThread(new Runnable() {
                                            @RequiresApi(api = Build.VERSION_CODES.M)
                                            @Override
                                            public void run() {
                                                Toast.makeText(_this.getContext(), _this.getActivity().getString(R.string.txtNoResultFound), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        for (int i = 0; i < _array.length(); i++) {

                                            try {

                                                AlertEvent _e = new AlertEvent();
                                                JSONObject _object = _array.getJSONObject(i);
                                                // time_buffer is base64 that STimeDay parses into
                                                // the event time; a missing key gives an empty
                                                // string.
                                                byte[] _b = Tools.Base64ToBytes(_object.optString("time_buffer", ""));

                                                _e.title = "";
                                                _e.channelDisplay = _object.optInt("channel", -1);
                                                // The channel is stored zero-based. A missing
                                                // channel gives a display value of -1 and a channel
                                                // of -2, which is clamped to 0 below.
                                                _e.channel = _e.channelDisplay - 1;
                                                _e.event = _object.optInt("event", -1);
                                                _e.status = _object.optInt("status", -1);
                                                _e.eventTime = new P2PCommand.STimeDay(_b);



                                                _e.eventUTCTime = _object.optLong("utctime", 0);

                                                _e.eventLocalTime = _object.optLong("localtime", 0);
                                                _e.timeOffset = _TimeZoneOffset;
                                                _e.hadPlayed = false;
                                                // Each event overwrites _status, so it ends as the
                                                // status of the last event parsed.
                                                _status = _e.status;
                                                _is9300 = true;
                                                Log.i("GetEventList status", _status + "");


                                                // Only the last event of a multi-event result sets
                                                // the paging bounds. A one-element result leaves the
                                                // previous _More_ values and _ShowMore unchanged.
                                                if ((_array.length() != 1) && (i == _array.length() - 1)) {

                                                    _this._ShowMore = true;
                                                    // Status 1: the next page spans from the search
                                                    // start to this event's time.
                                                    if (_e.status == 1) {
                                                        _More_StartTime = SearchEventActivity._StartTime;
                                                        _More_EndTime = _e.eventTime.getTimeInMillis(false);

                                                    } else if (_e.status == 0) {
                                                        // Status 0: the next page starts at this event's
                                                        // time and ends at the value
                                                        // getTimeInMillisAddhour(1, false) returns.
                                                        _More_StartTime = _e.eventTime.getTimeInMillis(false);
                                                        _More_EndTime = _e.eventTime.getTimeInMillisAddhour(1, false);
                                                    } else {
                                                        // Any other status saves the same bounds as status 1
                                                        // but clears _is9300, so the click uses its last
                                                        // branch.
                                                        _is9300 = false;
                                                        _More_StartTime = SearchEventActivity._StartTime;
                                                        _More_EndTime = _e.eventTime.getTimeInMillis(false);


                                                    }

                                                }

                                                // A negative channel is treated as channel 0 for
                                                // filtering and deletion.
                                                if (_e.channel < 0) {
                                                    _e.channel = 0;
                                                }

                                                // Events from other channels are parsed but dropped
                                                // when a channel filter is set.
                                                if (_ChannelIndex < 0 || (_e.channel == _ChannelIndex)) {

                                                    // Integer division drops the milliseconds. For
                                                    // example, display channel 2 with utctime 5,000,000
                                                    // gives the title "2/5000".
                                                    _e.title = _e.channelDisplay + "/" + _e.eventUTCTime / 1000;
                                                    _Fetched.add(_e);
                                                }

                                            }
                                            catch (Exception e) { Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass()); }

                                        }
                                    }
                                }
                                else {

                                    // A null result means the camera did not answer, which is
                                    // reported differently from an empty result.
                                    _this.getActivity().runOnUiThread(new Runnable() {
                                        @RequiresApi(api = Build.VERSION_CODES.M)
                                        @Override
                                        public void run() {
                                            Toast.makeText(_this.getContext(), _this.getActivity().getString(R.string.txtNoResponse), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                        }
                        catch (Exception ex) {
                            Tools.ExceptionMsgPrintOut(ex, new Object() { }.getClass());
                        }
                    }

                    @Override
                    public void PostProcessorUI()
                    {
                        // New events go after the existing rows; when the whole window was fetched
                        // again, the list was already cleared before this thread started.
                        _EventList.addAll(_Fetched);
                        int _totalSize = _EventList.size();
                        Tools.Log_2.Print(Log.VERBOSE, "Get Event List Count : " + _totalSize);


                        // This adds the fetched events, closes the waiting dialog shown at the start
                        // of Processor, redraws the list and then releases the single-fetch guard.
                        Tools.CloseWaitingDialog();
                        notifyDataSetChanged();
                        _IsGettingEventList = false;
                    }
                }.start();
            }
            catch (Exception e) { Tools.ExceptionMsgPrintOut(e, new Object() { }.getClass()); }

        }
        /**
         * Posts a warning dialog to the UI thread; its OK button only closes the dialog.
         */
        private void showOtherPlaying()
        {
            try
            {
                _this.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(_this.getActivity()).setTitle(_this.getString(R.string.tips_warning))
                                    .setMessage(_this.getString(R.string.txtOtherPlaying))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {


                                        }
                                    });

                            builder.show();


                        }catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());}

                    }
                });

            }catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());}
        }

    }
}

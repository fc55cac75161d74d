/*
 * Drives EventListActivity under Robolectric against recordings kept in a temporary folder. setUp
 * points the "p2p.recordings" property at that folder, loads one device, UID-EV, and resets the
 * search channel to all. record writes the camera's recordings as JSON; open launches the activity
 * and waits for the fetch it starts. The tests then check the rows, toasts and dialogs that
 * follow. Fetches run on worker threads, so awaitFetch polls the fragment's private
 * _IsGettingEventList flag while it idles the main looper.
 */
package com.synerix.ihomecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mars.partial.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import tw.com.surveillance.ihomecam.R;

@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {
    private static final String UID = "UID-EV";
    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * Truncated to whole seconds so that recorded times and displayed times match exactly; for
     * example 1700000000123 becomes 1700000000000.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;
    /**
     * Minute precision, matching the search form, for typing times in and parsing them back.
     */
    private final SimpleDateFormat minutes = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<EventListActivity> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Points the property at the temporary folder that record writes UID-EV.json into.
        System.setProperty("p2p.recordings", folder.getRoot().getPath());
        File devices = folder.newFile("devices.dat");
        Files.write(devices.toPath(), ("[{\"UID\":\"" + UID + "\",\"ChannelIndex\":3}]").getBytes());
        DatabaseManager.LoadData(devices.getPath());
        // Static state survives from one test to the next, so each test starts with the channel at
        // -1, meaning all channels.
        SearchEventActivity._Channel = -1;
    }

    /** The camera's recordings: {channel, hours before now[, minutes more[, endflag]]} each. */
    private void record(int[]... entries) throws Exception {
        // Each entry becomes one recording: {1, 1, 5} is channel 1 at one hour and five minutes
        // before now, with endflag 0.
        JSONArray array = new JSONArray();
        for (int[] e : entries)
            array.put(new JSONObject().put("channel", e[0]).put("event", 1).put("status", 1)
                    .put("utctime", now - e[1] * HOUR - (e.length > 2 ? e[2] * 60000L : 0)).put("endflag", e.length > 3 ? e[3] : 0));
        // Overwrites the whole file, so each call replaces the recordings rather than adding to
        // them.
        Files.write(new File(folder.getRoot(), UID + ".json").toPath(), array.toString().getBytes());
    }

    private static boolean fetching() throws Exception {
        // Read by reflection because the flag is private; getBoolean(null) works only because the
        // field is static.
        Field busy = EventFragmentOld.class.getDeclaredField("_IsGettingEventList");
        busy.setAccessible(true);
        return busy.getBoolean(null);
    }

    private static void awaitFetch() throws Exception {
        // Polls up to 250 times at 20 ms, about five seconds in all. Each round idles the main
        // looper so that results posted back to the UI thread are applied.
        for (int i = 0; i < 250 && fetching(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test rather than carrying on when a fetch never finishes.
        assertFalse(fetching());
    }

    /** Waits for the worker threads that the fragment starts from the method named. */
    private static void join(String method) throws Exception {
        // Picks threads whose names end in "." plus the method name, such as ".GetEventList", and
        // blocks until each one has ended.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().endsWith("." + method))
                t.join();
    }

    private EventListActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class).putExtra("dev_uid", UID);
        // setup runs create, start and resume, so the fragment's first fetch is already under way
        // when awaitFetch begins.
        controller = Robolectric.buildActivity(EventListActivity.class, intent).setup();
        awaitFetch();
        list = controller.get().findViewById(R.id.eventListView);
        return controller.get();
    }

    private TextView row(int position, int id) {
        // Builds a fresh view for the position instead of reading the visible rows, so rows off
        // screen can be checked too.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private String local(long utc) {
        // Rows show local time to the second, so expected values are formatted the same way.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(utc));
    }

    @Test
    public void listsTheWindowsEventsAndTellsEachAnswer() throws Exception {
        // Channel 1 one hour ago, channel 2 two hours ago and channel 1 thirty hours ago; only the
        // first two fall inside the default 24-hour window.
        record(new int[]{1, 1}, new int[]{2, 2}, new int[]{1, 30});
        EventListActivity activity = open();
        assertEquals(activity.getString(com.mars.R.string.app_name), ((TextView) activity.findViewById(R.id.tv_DeviceName)).getText().toString());
        SimpleDateFormat header = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
        assertEquals(24 * HOUR, SearchEventActivity._EndTime - SearchEventActivity._StartTime);
        assertEquals(header.format(new Date(SearchEventActivity._StartTime)) + " - " + header.format(new Date(SearchEventActivity._EndTime)),
                ((TextView) activity.findViewById(R.id.tv_TimeSection)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        // In a row, the view named for time holds the channel label and the view named for info
        // holds the time.
        assertEquals("CH01", row(0, R.id.li_event_time_text).getText().toString());
        assertEquals(local(now - HOUR), row(0, R.id.li_event_info_text).getText().toString());
        assertEquals("CH02", row(1, R.id.li_event_time_text).getText().toString());
        // A successful fetch leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Coming back to the screen fetches the window again in place of the rows shown.
        controller.pause().stop().restart().resume();
        // Still two rows afterwards: the window was fetched again, not appended to.
        awaitFetch();
        assertEquals(2, list.getAdapter().getCount());

        // Only a recording outside the window, so the fetch answers with nothing found.
        record(new int[]{1, 30});
        open();
        assertEquals(activity.getString(R.string.txtNoResultFound), ShadowToast.getTextOfLatestToast());

        // With no recordings file at all, the no-response toast appears instead.
        new File(folder.getRoot(), UID + ".json").delete();
        open();
        assertEquals(activity.getString(R.string.txtNoResponse), ShadowToast.getTextOfLatestToast());

        // A recording with endflag 2 makes the fetch report that another playback is running, and
        // the list stays empty.
        record(new int[]{1, 1, 0, 2});
        open();
        assertEquals(activity.getString(R.string.txtOtherPlaying), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void loadMoreRowFetchesTheNextWindowAndAppends() throws Exception {
        // 170 recordings on channel 1, a minute apart, starting an hour ago; all lie inside the
        // window.
        int[][] entries = new int[170][];
        for (int i = 0; i < entries.length; i++)
            entries[i] = new int[]{1, 1, i};
        record(entries);
        EventListActivity activity = open();
        // 160 recordings plus one load-more row make 161 rows; the other 10 wait for the next
        // fetch.
        assertEquals(161, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.txtLoadMore), row(160, R.id.li_event_time_text).getText().toString());
        // Back from playback, without a refetch, the load-more row is no recording to delete.
        shadowOf(list).performItemClick(0);
        controller.pause().stop();
        // Plays row 0 and leaves playback, which sets the fragment's from-playback flag so the
        // resume below redraws without a refetch.
        Robolectric.buildActivity(PlaybackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().pause();
        controller.restart().resume();
        // A long click on the load-more row returns false, so no delete dialog is offered for it.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 160, 0));

        shadowOf(list).performItemClick(160);
        // The worker thread has ended here, but its rows have not yet reached the adapter.
        join("GetEventList");
        // The fetched rows reach the adapter only on the UI thread.
        assertEquals(161, list.getAdapter().getCount());
        awaitFetch();
        // 160 plus the remaining 10, with the load-more row gone.
        assertEquals(170, list.getAdapter().getCount());
        // The last recording is 169 minutes older than the first, that is one hour plus 169
        // minutes ago.
        assertEquals(local(now - HOUR - 169 * 60000L), row(169, R.id.li_event_info_text).getText().toString());
    }

    @Test
    public void searchFetchesTheChosenWindowAndChannel() throws Exception {
        record(new int[]{1, 1}, new int[]{2, 2}, new int[]{2, 30});
        EventListActivity activity = open();
        // The search button starts SearchEventActivity and passes the device UID on.
        activity.findViewById(R.id.btn_EventSearch).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(UID, search.getStringExtra("dev_uid"));
        controller.pause().stop();

        SearchEventActivity refused = Robolectric.buildActivity(SearchEventActivity.class, search).setup().get();
        ((EditText) refused.findViewById(R.id.edtChannel)).setText("");
        refused.findViewById(R.id.btnSearch).performClick();
        assertFalse(refused.isFinishing());
        assertEquals(-1, SearchEventActivity._Channel);
        assertFalse(EventFragmentOld._isFromSearchEvent);

        SearchEventActivity form = Robolectric.buildActivity(SearchEventActivity.class, search).setup().get();
        ((EditText) form.findViewById(R.id.edtStartTime)).setText(minutes.format(new Date(now - 48 * HOUR)));
        ((EditText) form.findViewById(R.id.edtChannel)).setText("2");
        form.findViewById(R.id.btnSearch).performClick();
        assertTrue(form.isFinishing());
        // The box's "2" is stored as 0-based index 1.
        assertEquals(1, SearchEventActivity._Channel);
        // Compared after a round trip through the minute format, because the form drops the
        // seconds.
        assertEquals(minutes.parse(minutes.format(new Date(now - 48 * HOUR))).getTime(), SearchEventActivity._StartTime);
        assertTrue(EventFragmentOld._isFromSearchEvent);

        controller.restart().resume();
        awaitFetch();
        // Channel 2 over 48 hours gives the 2-hour and 30-hour recordings, newest first; the
        // channel 1 recording is filtered out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(local(now - 30 * HOUR), row(1, R.id.li_event_info_text).getText().toString());
        assertEquals("CH02", row(0, R.id.li_event_time_text).getText().toString());
    }

    @Test
    public void playbackMarksTheRowPlayedWithoutFetchingAgain() throws Exception {
        record(new int[]{2, 1});
        EventListActivity activity = open();
        shadowOf(list).performItemClick(0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(UID, play.getStringExtra("dev_uid"));
        // 3 is the ChannelIndex that setUp gave the device, not the event's channel.
        assertEquals(3, play.getIntExtra("camera_channel", -1));
        controller.pause().stop();

        ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, play).setup();
        // Shows the UID, the event's 1-based channel as CH02, and its local time.
        assertEquals(UID + "\nCH02\n" + local(now - HOUR), ((TextView) playback.get().findViewById(R.id.txtPlaybackInfo)).getText().toString());
        // The played title is the channel, a slash, and the event time in whole seconds.
        assertTrue(PlaybackActivity._PlayedList.contains("2/" + (now - HOUR) / 1000));

        playback.pause();
        controller.restart().resume();
        // Resuming after playback redraws the list without starting a fetch.
        assertFalse(fetching());
        shadowOf(Looper.getMainLooper()).idle();
        // A played row is drawn in light gray.
        assertEquals(Color.LTGRAY, row(0, R.id.li_event_time_text).getCurrentTextColor());
    }

    @Test
    public void deleteAsksThenRemovesTheRecordingAndRefetches() throws Exception {
        // Saved so the finally block can restore the default time zone.
        TimeZone zone = TimeZone.getDefault();
        // East of UTC the refetch has to shift the window as the first fetch does.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            record(new int[]{1, 1});
            open();
            // Meanwhile the camera has made one more recording, which the refetch shows.
            record(new int[]{1, 1}, new int[]{1, 0, 10});
            // A long press on the first row opens the confirmation dialog; confirming it starts
            // the delete on a worker thread.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            join("PlayBackDelete");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowToast.showedToast("Delete PlayBack history OK."));
            awaitFetch();
            // After the delete and refetch, only the newer recording remains: the deleted one is
            // gone from the list and from the file.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(local(now - 10 * 60000L), row(0, R.id.li_event_info_text).getText().toString());
            assertEquals(1, new JSONArray(new String(Files.readAllBytes(new File(folder.getRoot(), UID + ".json").toPath()))).length());
        } finally {
            // Restores the default zone so that later tests run in their usual one.
            TimeZone.setDefault(zone);
        }
    }
}

/*
 * Checks MainActivity's two ways into an event list, under Robolectric. The push test runs
 * SplashScreenActivity with push extras and lets its 600 ms pass. It then gives the intent the
 * splash starts to MainActivity, expecting the pushed device's event list to open once only. The
 * second test writes a two-device DevInfo.dat and loads it with FastInitial. It then taps the
 * second row and the support button.
 */
package com.synerix.ihomecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import tw.com.surveillance.ihomecam.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void pushLaunchOpensThatDevicesEventListOnce() {
        // Marks the app as launched before, so the splash skips its first-launch permission
        // request and only waits out its delay.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).commit();
        Intent push = new Intent().putExtra("PushMsg_Login", 1).putExtra("PushMsg_UID", "UID-7")
                .putExtra("PushMsg_Channel", 2).putExtra("PushMsg_MsgID", 9).putExtra("PushMsg_Time", 1700000000L);
        SplashScreenActivity splash = SplashScreenActivityTest.launch(push).get();
        // Moves the clock past the splash delay so that the splash starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent main = shadowOf(splash).getNextStartedActivity();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent events = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), events.getComponent().getClassName());
        assertEquals("UID-7", events.getStringExtra("dev_uid"));
        // The pushed channel 2 becomes the search channel unchanged.
        assertEquals(2, SearchEventActivity._Channel);

        // A second MainActivity given the same intent opens nothing, because the first one already
        // reset the push flag.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void listsLoadedDevicesAndOpensTheirEvents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File documents = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "DevInfo.dat");
        // Written where FastInitial reads, so both UIDs appear in file order.
        Files.write(documents.toPath(), "[{\"UID\":\"UID-1\",\"ChannelIndex\":0},{\"UID\":\"UID-2\",\"ChannelIndex\":0}]".getBytes());
        MainActivity.FastInitial(context, "");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.deviceListView);
        assertEquals(2, list.getAdapter().getCount());
        // The list items are the plain UID strings.
        assertEquals("UID-2", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(1);
        Intent events = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), events.getComponent().getClassName());
        assertEquals("UID-2", events.getStringExtra("dev_uid"));

        activity.findViewById(R.id.btnSupport).performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

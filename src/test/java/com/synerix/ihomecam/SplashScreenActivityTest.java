/*
 * Tests SplashScreenActivity's launch paths under Robolectric. launch starts it through the
 * package's launcher intent, carrying any push extras. A later launch shows the version and a
 * toast, then opens MainActivity after 600 ms. firstLaunch drives the first launch: the flag is
 * cleared at once and storage permissions are requested, and both a granted and a cancelled answer
 * still end in MainActivity. olderDevices seeds the older version's database so that the merge
 * into the Documents copy can be checked.
 */
package com.synerix.ihomecam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.mars.partial.DatabaseManagerV1;

import org.json.JSONArray;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import tw.com.surveillance.ihomecam.R;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /** The launcher intent, as the manifest makes it. */
    static ActivityController<SplashScreenActivity> launch(Intent extras) {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher entry, so the test also proves that SplashScreenActivity is
        // the one the launcher opens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        // Sets the device file name to the one MainActivity.FastInitial reads.
        SplashScreenActivity._DeviceInfoFile = "DevInfo.dat";
        // putExtras copies the given intent's extras onto the launcher intent, so push data
        // arrives together with the launch itself.
        return Robolectric.buildActivity(SplashScreenActivity.class, intent.putExtras(extras)).setup();
    }

    @Test
    public void laterLaunchShowsVersionThenOpensMainActivity() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).commit();

        SplashScreenActivity splash = launch(new Intent()).get();

        assertEquals("1.0.0", ((Splash) splash.findViewById(R.id.splash)).getText().toString());
        assertEquals("initializing...", ShadowToast.getTextOfLatestToast());
        // Nothing has started yet because the delay has not passed.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself as it hands over to MainActivity.
        assertTrue(splash.isFinishing());
    }

    /**
     * Grants the storage permissions as the system answers the request, or gives the empty answer
     * of a cancelled request, then lets 600 ms pass.
     */
    private static Intent firstLaunch(boolean answered) {
        SplashScreenActivity splash = launch(new Intent()).get();
        Context context = RuntimeEnvironment.getApplication();
        // The first-launch flag is already false right after creation, before any permission
        // answer arrives.
        assertFalse(context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE).getBoolean("isFirstLaunch", true));
        assertEquals(1001, shadowOf(splash).getLastRequestedPermission().requestCode);
        String[] asked = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // All three storage permissions are requested together, in this order.
        assertArrayEquals(asked, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        int g = PackageManager.PERMISSION_GRANTED;
        if (answered)
            splash.onRequestPermissionsResult(1001, asked, new int[]{g, g, g});
        else
            splash.onRequestPermissionsResult(1001, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The older version's device list. */
    private static void olderDevices(String... uids) {
        // Writes straight into the older version's device table, one row per UID with only dev_uid
        // set.
        SQLiteDatabase db = new DatabaseManagerV1(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String uid : uids) {
            ContentValues row = new ContentValues();
            row.put("dev_uid", uid);
            db.insert(DatabaseManagerV1.TABLE_DEVICE, null, row);
        }
        db.close();
    }

    @Test
    public void firstLaunchMergesOlderDevicesIntoTheDocumentsCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        olderDevices("UID-A", "UID-B");
        File documents = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "DevInfo.dat");
        // The Documents copy already holds UID-B with ChannelIndex 1, and UID-C, which the older
        // table lacks.
        Files.write(documents.toPath(), "[{\"UID\":\"UID-B\",\"ChannelIndex\":1},{\"UID\":\"UID-C\",\"ChannelIndex\":0}]".getBytes());

        assertEquals(MainActivity.class.getName(), firstLaunch(true).getComponent().getClassName());

        JSONArray merged = new JSONArray(new String(Files.readAllBytes(documents.toPath())));
        // UID-A and UID-B from the older table plus UID-C from the file; the shared UID-B appears
        // only once.
        assertEquals(3, merged.length());
        assertEquals("UID-A", merged.getJSONObject(0).getString("UID"));
        // The second entry has ChannelIndex 0, not the 1 that UID-B had in the file.
        assertEquals(0, merged.getJSONObject(1).getInt("ChannelIndex"));
        assertEquals("UID-C", merged.getJSONObject(2).getString("UID"));
        // A .backup file beside it holds the same bytes as the merged file.
        assertArrayEquals(Files.readAllBytes(documents.toPath()), Files.readAllBytes(new File(documents + ".backup").toPath()));
    }

    @Test
    public void firstLaunchWithMoreThanFourDevicesStillOpensTheApp() {
        // Five older devices still let the launch reach MainActivity.
        olderDevices("UID-1", "UID-2", "UID-3", "UID-4", "UID-5");
        assertEquals(MainActivity.class.getName(), firstLaunch(true).getComponent().getClassName());
    }

    @Test
    public void firstLaunchWithACancelledRequestGoesStraightIn() {
        assertEquals(MainActivity.class.getName(), firstLaunch(false).getComponent().getClassName());
    }

    @Test
    public void firstLaunchWithNoDevicesGoesStraightIn() {
        assertEquals(MainActivity.class.getName(), firstLaunch(true).getComponent().getClassName());
        // With no older devices and no file, nothing is written to Documents.
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "DevInfo.dat").exists());
    }
}

package com.synerix.ihomecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import tw.com.surveillance.ihomecam.R;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /** The launcher intent, as the manifest makes it. */
    static ActivityController<SplashScreenActivity> launch(Intent extras) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        SplashScreenActivity._DeviceInfoFile = "DevInfo.dat";
        return Robolectric.buildActivity(SplashScreenActivity.class, intent.putExtras(extras)).setup();
    }

    @Test
    public void laterLaunchShowsVersionThenOpensMainActivity() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).commit();

        SplashScreenActivity splash = launch(new Intent()).get();

        assertEquals("1.0.0", ((Splash) splash.findViewById(R.id.splash)).getText().toString());
        assertEquals("initializing...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

/*
 * Checks what PikachuActivity leaves behind after GameRun's setup. The "Settings" preferences
 * should record one launch and a first-launch time. A banner with a request and four native ads
 * should share the same parent, and a wall-clock alarm should be scheduled.
 */
package com.galravo.monsterbubble;

import static org.junit.Assert.*;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import com.galravo.GameRun;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import static org.robolectric.Shadows.shadowOf;

public class ActivityStartTest extends GameRun {
    @Test
    public void onCreateKeepsLaunchCountAddsAdsAndSetsTheDailyAlarm() {
        SharedPreferences settings = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Robolectric gives each test fresh preferences, so exactly one launch is expected.
        assertEquals(1, settings.getInt("launch_count", 0));
        assertTrue(settings.getLong("date_firstlaunch", 0) > 0);

        AdView banner = ReflectionHelpers.getField(activity, "bannerAd");
        assertNotNull(banner.getParent());
        assertNotNull(banner.request);
        java.util.List<NativeExpressAdView> natives = ReflectionHelpers.getField(activity, "nativeAds");
        assertEquals(4, natives.size());
        for (NativeExpressAdView ad : natives) assertSame(banner.getParent(), ad.getParent());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // RTC fires on wall-clock time and does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
    }
}

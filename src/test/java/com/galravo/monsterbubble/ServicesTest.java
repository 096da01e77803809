/*
 * Checks PikachuActivity's effects on stubbed ad, Play Games, analytics and network classes, whose
 * fields such as shown, paused, hits, unlocked, steps and scores record what was asked of them.
 * Most checks follow idle(), which runs the work queued on the main looper. Results produced on
 * other threads are instead polled for against a real-time deadline. The static Games recorders
 * outlive a single test, so each test that reads them clears them first.
 */
package com.galravo.monsterbubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galravo.GameRun;
import com.galravo.actors.ActionButton;
import com.galravo.core.ScreenManager;
import com.galravo.play.LevelSelectStage;
import com.galravo.stub.PromoServer;
import com.galravo.util.InternalPrDialog;
import com.galravo.util.MyReceiver;
import com.galravo.util.NotifyService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Ads, Play Games, analytics, the daily reminder, level results and the offline paths, through PikachuActivity. */
public class ServicesTest extends GameRun {
    @Test
    public void aDialogSwapsTheBannerForItsNativeAdAndShowBannerBringsItBack() {
        surface();
        AdView banner = ReflectionHelpers.getField(activity, "bannerAd");
        List<NativeExpressAdView> natives = ReflectionHelpers.getField(activity, "nativeAds");
        // Index 2 picks the third native ad: it alone becomes visible, and the banner hides.
        game().showNativeAd(2);
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        for (int i = 0; i < 4; i++) assertEquals(i == 2 ? View.VISIBLE : View.GONE, natives.get(i).getVisibility());
        game().showBanner();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // showBanner also resumes the banner, not only shows it.
        assertFalse(banner.paused);
        for (NativeExpressAdView ad : natives) assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void interstitialsOffForTwoLaunchesThenEveryThirdCallOrAtRandomElseTheInHousePromo() {
        SharedPreferences settings = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Each pass rebuilds the activity, which counts one more launch; during launches one and
        // two no interstitial shows and PlayAdvCount does not move.
        for (int launch = 1; launch <= 2; launch++) {
            for (int i = 0; i < 3; i++) activity.showInterstitial(1);
            idle();
            assertEquals(0, ((InterstitialAd) ReflectionHelpers.getField(activity, "interstitialAd")).shown);
            assertEquals(0, settings.getInt("PlayAdvCount", 0));
            activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
        }
        InterstitialAd ad = ReflectionHelpers.getField(activity, "interstitialAd");
        SharedPreferences promoData = activity.getSharedPreferences("PrApps_MonsterBubble", Context.MODE_PRIVATE);
        // The promo data reaches the preferences through a request off the main thread, so the
        // test waits up to 10 s of real time for it.
        long end = System.currentTimeMillis() + 10000;
        while (!promoData.contains(InternalPrDialog.PR_DATA_INTERSTITIAL) && System.currentTimeMillis() < end) sleep(5);
        for (int i = 1; i <= 600; i++) {
            activity.showInterstitial(1);
            idle();
            // Type 1 shows an ad on every third call: after 5 calls 5 / 3 = 1 ad, after 6 calls 2
            // ads, and 600 calls leave 200.
            assertEquals(i / 3, ad.shown);
        }
        // A single type 4 call already clears IsFromLoadingScreen.
        activity.showInterstitial(4);
        idle();
        assertFalse(settings.getBoolean("IsFromLoadingScreen", true));
        for (int i = 0; i < 299; i++) activity.showInterstitial(4);
        idle();
        // The 300 type 4 calls add between 50 and 150 ads to the 200 already shown, so their
        // random share is only loosely bounded.
        assertTrue(ad.shown + "", ad.shown >= 200 + 50 && ad.shown <= 200 + 150);
        assertEquals(0, settings.getInt("PlayAdvCount", -1));

        // Calls that show no ad may show the in-house promo dialog instead; its image view is how
        // the test finds it among all shown dialogs.
        List<ImageView> promos = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.imgPrGame) != null) promos.add(d.findViewById(R.id.imgPrGame));
        assertTrue(promos.size() + "", promos.size() >= 1 && promos.size() <= 100);
        ImageView promo = promos.get(0);
        // The promo image has been loaded into a bitmap.
        assertTrue(promo.getDrawable() instanceof BitmapDrawable);
        // Tapping the image opens the store page for one of four package names.
        promo.performClick();
        String store = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(store, store.matches("market://details\\?id=com\\.example\\.(cookiestar|jellyfarm|candyjump|fruitline)"));
    }

    @Test
    public void levelsCoinsAndStarsGoToPlayGamesWhenSignedIn() {
        // Clears the shared static recorders so that counts from earlier tests do not carry over.
        Games.h.unlocked.clear();
        Games.h.steps.clear();
        Games.k.scores.clear();
        surface();
        signIn();
        // When signed in, level 80 unlocks the expert achievement, one coin adds one step to the
        // expert coin achievement, and 57 stars go to the star leaderboard.
        game().updateLevelProgress(80, 3);
        game().onCoinCollected();
        game().submitTotalStars(57, 3);
        idle();
        assertTrue(Games.h.unlocked.contains(activity.getString(R.string.achievement_expert_player)));
        assertEquals(Integer.valueOf(1), Games.h.steps.get(activity.getString(R.string.achievement_expert_gold_collector)));
        assertEquals(Long.valueOf(57), Games.k.scores.get(activity.getString(R.string.leaderboard_star_collector)));
    }

    @Test
    public void playGamesRules() {
        Games.h.unlocked.clear();
        Games.h.steps.clear();
        Games.k.scores.clear();
        // signed out: nothing is sent, but coins are counted
        activity.updateLevelProgress(80, 3);
        activity.onCoinCollected();
        activity.submitTotalStars(57, 3);
        idle();
        assertTrue(Games.h.unlocked.isEmpty() && Games.h.steps.isEmpty() && Games.k.scores.isEmpty());
        // a screen asked for before sign-in opens after it
        activity.showAchievements();
        idle();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        activity.onActivityResult(5001, 10001, null);
        // After that result comes back, the leaderboards screen opens in the same way.
        activity.showLeaderboards();
        idle();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // only the highest level threshold reached
        int[] levels = {24, 25, 44, 45, 50, 79, 80};
        String[] unlocked = {"", "beginner", "beginner", "beginner professional", "beginner professional",
            "beginner professional", "beginner professional expert"};
        // Only the highest threshold a level reaches is unlocked: 24 adds nothing, 25 beginner, 45
        // professional and 80 expert, while 44, 50 and 79 leave the list as it was. The recorded
        // ids are joined and shortened, so "achievement_beginner_player" compares as "beginner".
        for (int i = 0; i < levels.length; i++) {
            activity.updateLevelProgress(levels[i], 3);
            idle();
            assertEquals(levels[i] + "", unlocked[i], String.join(" ", Games.h.unlocked).replace("_player", "").replace("achievement_", ""));
        }
        // the coin counted while signed out goes with the next one, and the count restarts
        activity.onCoinCollected();
        idle();
        // The coin held from the signed-out phase plus this one gives 2 steps on each of the three
        // coin achievements.
        for (String id : new String[] {"beginner", "professional", "expert"})
            assertEquals(Integer.valueOf(2), Games.h.steps.get("achievement_" + id + "_gold_collector"));
        // Once the coins are sent, the stored coin count goes back to 0.
        assertEquals(0, activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("CollectGold", -1));
    }

    @Test
    public void screensAndEventsReachTheTrackerWithTheGameNames() {
        Tracker tracker = ReflectionHelpers.getField(activity, "tracker");
        toMainMenu();
        // Taps the campaign button, found by the name of its atlas region.
        for (ActionButton b : all(ActionButton.class))
            if (((AtlasRegion) ((TextureRegionDrawable) b.getDrawable()).getRegion()).name.equals("btn_campaign")) tap(b);
        until("level select", () -> stage() instanceof LevelSelectStage);
        // &t, &cd, &ec, &ea and &el are the Google Analytics hit type, screen name, event
        // category, action and label keys; this first check needs a hit with exactly those two
        // keys.
        assertTrue(tracker.hits.toString(), tracker.hits.contains(Map.of("&t", "screenview", "&cd", "/Page_MainStage")));
        assertTrue(tracker.hits.toString(), tracker.hits.stream().anyMatch(h -> "/Page_LevelStage".equals(h.get("&cd")) && "screenview".equals(h.get("&t"))));
        assertTrue(tracker.hits.toString(), tracker.hits.stream().anyMatch(h -> "event".equals(h.get("&t")) && "MainStage".equals(h.get("&ec"))
            && "MainStage_LevelButton".equals(h.get("&ea")) && "LevelButton".equals(h.get("&el"))));
    }

    @Test
    public void theDailyAlarmAtNoonTwoDaysOnPostsTheReminderWhichOpensTheGame() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The expected trigger is today plus two days at 12:00:00 local time; its milliseconds
        // stay at the current value, so both sides are compared in whole seconds.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, 2);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        assertEquals(noon.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        // Firing the alarm records a broadcast to MyReceiver; the test then calls the receiver
        // itself with that intent.
        alarms.fireAlarm(alarm);
        idle();
        Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(MyReceiver.class.getName(), broadcast.getComponent().getClassName());
        new MyReceiver().onReceive(activity.getApplication(), broadcast);
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(NotifyService.class.getName(), service.getComponent().getClassName());
        // Creating the service is enough to post the reminder, which is then looked up by the id
        // it uses.
        Robolectric.buildService(NotifyService.class, service).create();
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12449876);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).length() > 20);
        assertEquals("Monster Bubble", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // This content intent is what opens PikachuActivity when the notification is tapped.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(PikachuActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aLevelResultReachesTheStudioServiceOffTheGameThread() {
        surface();
        // The result is sent off the game thread, so the test polls the stub's recorded calls for
        // up to 10 s.
        game().trackLevelComplete(12, 30, 4500, 1, 3);
        long end = System.currentTimeMillis() + 10000;
        PromoServer.Call sent = null;
        while (sent == null && System.currentTimeMillis() < end) {
            for (PromoServer.Call c : promo.calls()) if (c.operation.equals("SubmitWinLevel")) sent = c;
            sleep(5);
        }
        assertNotNull(sent);
        // dataParam joins the package name and the five arguments, in call order, with @__@.
        assertEquals("com.galravo.monsterbubble@__@12@__@30@__@4500@__@1@__@3", sent.params.get("dataParam"));
    }

    @Test
    public void offlineTheRateToastShowsAndPlayGamesIsSkipped() {
        Games.h.unlocked.clear();
        Games.h.steps.clear();
        signIn();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the active network as disconnected Wi-Fi, the state the offline checks depend
        // on.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(activity.rateGame());
        activity.updateLevelProgress(80, 3);
        activity.onCoinCollected();
        // Two coins collected offline: neither is sent, and both are kept in CollectGold.
        activity.onCoinCollected();
        idle();
        // Offline, rateGame shows this toast and starts no activity.
        assertEquals("Error with Connection: No Connection Found!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Games.h.unlocked.isEmpty() && Games.h.steps.isEmpty());
        assertEquals(2, activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("CollectGold", 0));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Back online, rating opens the store page and unlocks the friendly achievement.
        assertTrue(activity.rateGame());
        idle();
        assertEquals("market://details?id=com.galravo.monsterbubble", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Games.h.unlocked.contains(activity.getString(R.string.achievement_friendly_player)));
    }

    private GameApp game() {
        return ScreenManager.getInstance().getGame();
    }

    private void idle() {
        // Runs the main looper's due tasks, so work the activity posted there has taken effect
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts sign-in on the activity's own GameHelper; the Play Games checks that follow expect
     * their calls to go through.
     */
    private void signIn() {
        ((GameHelper) ReflectionHelpers.getField(activity, "playGameHelper")).beginUserInitiatedSignIn();
    }

    /**
     * Rethrows an interrupt as an unchecked exception so the polling loops need no throws clause.
     */
    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new IllegalStateException(e); }
    }
}

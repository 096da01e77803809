/*
 * Exercises the main menu inside the Robolectric-run Android activity. The mode buttons store
 * CurrentMode and switch stages. The settings panel switches sound and music, and the choice
 * survives a full restart. Share, rate, achievements and leaderboard start Android intents, which
 * are checked through the activity's shadow. Menu buttons are found by atlas region name and
 * pressed until their press action finishes, then the main looper is idled so work the game posts
 * to the activity runs. The exit flow sends back-key events until the wanted dialog variant
 * appears. restart() tears everything down and starts the activity again.
 */
package com.galravo.play;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.facebook.Session;
import com.galravo.GameRun;
import com.galravo.actors.ActionButton;
import com.galravo.core.ScreenManager;
import com.galravo.core.SoundManager;
import com.galravo.monsterbubble.GameApp;
import com.galravo.monsterbubble.R;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainMenuTest extends GameRun {

    @Test
    public void campaignStoresMode3AndOpensTheLevelSelect() {
        toMainMenu();
        press("btn_campaign");
        until("level select", () -> stage() instanceof LevelSelectStage);
        // The campaign mode is stored as 3.
        assertEquals(3, GameApp.prefs.getInteger("CurrentMode"));
    }

    @Test
    public void actionStoresMode0AndOpensTheActionGame() {
        toMainMenu();
        // The mode is set to 3 first, so the 0 the action button writes is visible.
        GameApp.prefs.putInteger("CurrentMode", 3);
        press("btn_action");
        until("action game", () -> stage() instanceof ActionStage);
        assertEquals(0, GameApp.prefs.getInteger("CurrentMode"));
    }

    @Test
    public void settingsGearOpensAndClosesThePanel() {
        toMainMenu();
        openSettings();
        press("btn_setting");
        // A closed panel has a horizontal scale of 0, and an open one has 1 (see openSettings).
        until("panel closed", () -> button("btn_sound").getParent().getScaleX() == 0);
    }

    @Test
    public void soundAndMusicSwitchOffAndStayOffAfterARestart() throws Exception {
        toMainMenu();
        // The menu music instance is taken before switching it off, to check that it actually
        // stopped.
        Music menuMusic = GameApp.assets.get("sounds/menu_background1.ogg", Music.class);
        openSettings();
        press("btn_sound");
        press("btn_music");
        assertFalse(SoundManager.getInstance().isSoundOn());
        assertFalse(SoundManager.getInstance().isMusicOn());
        assertFalse(menuMusic.isPlaying());
        // Switching sound off changes the button's region to btn_sound_off, which is how it is
        // found here.
        assertNotNull(button("btn_sound_off"));

        // After a restart the settings come from stored preferences, and the music asset is
        // fetched anew to check the new instance is silent.
        restart();
        assertFalse(SoundManager.getInstance().isSoundOn());
        assertFalse(SoundManager.getInstance().isMusicOn());
        assertFalse(GameApp.assets.get("sounds/menu_background1.ogg", Music.class).isPlaying());
        assertNotNull(button("btn_sound_off"));
        assertNotNull(button("btn_music_off"));
    }

    @Test
    public void shareOpensTheShareSheetUnlessFacebookCanPost() {
        toMainMenu();
        openSettings();
        press("btn_share");
        // With no active social session, share starts a chooser that wraps a send intent whose
        // text holds the store link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.galravo.monsterbubble"));

        // With the user-id property set and a session opened, share posts once through Session and
        // starts no activity.
        System.setProperty("facebook.user.id", "42");
        try {
            Session.openActiveSession();
            int posts = Session.posts.size();
            press("btn_share");
            assertEquals(posts + 1, Session.posts.size());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // The session is closed and the property cleared even if an assertion fails, so later
            // tests start logged out.
            Session.getActiveSession().closeAndClearTokenInformation();
            System.clearProperty("facebook.user.id");
        }
    }

    @Test
    public void rateOpensTheStorePageUnlocksFriendlyPlayerAndKeepsDontShowAgain() {
        toMainMenu();
        // Earlier unlocks are cleared and the user signs in, so the achievement check below sees
        // only this press.
        Games.h.unlocked.clear();
        ((GameHelper) ReflectionHelpers.getField(activity, "playGameHelper")).beginUserInitiatedSignIn();
        press("btn_rate");
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Games.h.unlocked.contains(activity.getString(R.string.achievement_friendly_player)));
        // Rating sets dontshowagain, the flag that stops the rate prompt later.
        assertTrue(GameApp.prefs.getBoolean("dontshowagain"));
    }

    @Test
    public void rateOfflineOnlyShowsAToast() {
        toMainMenu();
        // With no active network, rate shows only a toast. No store page opens and the flag stays
        // unset.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press("btn_rate");
        assertEquals("Error with Connection: No Connection Found!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(GameApp.prefs.getBoolean("dontshowagain"));
    }

    @Test
    public void achievementsAndLeaderboardSignInFirstThenOpenTheirScreen() {
        toMainMenu();
        GameHelper playGames = ReflectionHelpers.getField(activity, "playGameHelper");
        String[][] screens = {{"btn_achieve", "VIEW_ACHIEVEMENTS"}, {"btn_leaderboard", "VIEW_LEADERBOARDS"}};
        for (String[] screen : screens) {
            // Disconnecting before each button means every press must sign in before it opens its
            // screen.
            playGames.disconnect();
            press(screen[0]);
            assertTrue(playGames.isSignedIn());
            assertEquals("com.google.android.gms.games." + screen[1], shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
            // Each press starts exactly one activity for result.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        }
    }

    @Test
    public void helpShowsAchievementsOnThe4thLaunchAndRateFromThe6thOnceEach() throws Exception {
        toMainMenu();
        assertNull(help());
        SharedPreferences settings = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The count is preset to 3, so the restart below is the 4th launch.
        settings.edit().putInt("launch_count", 3).commit();
        restart();
        assertEquals("View special Achievements", help());
        // A touch on the menu hides the help popup.
        stage().touchDown(320, 900, 0, 0);
        until("help hidden", () -> help() == null);
        restart(); // 5th
        assertNull(help());
        settings.edit().putBoolean("dontshowagain", true).commit();
        // The rate prompt is due here, but dontshowagain suppresses it.
        restart(); // 6th, rated already
        assertNull(help());
        settings.edit().putBoolean("dontshowagain", false).commit();
        restart(); // 7th
        // Once the flag is cleared, the rate prompt shows on the 7th launch, and the rate button
        // gets the badge value 9999.
        assertEquals("Rate this game to unlock", help());
        assertEquals(9999, (int) ReflectionHelpers.getField(button("btn_rate"), "badge"));
        restart(); // 8th
        // Each prompt shows only once: the 8th launch shows none.
        assertNull(help());
    }

    @Test
    public void exitConfirmationNoStaysYesQuits() {
        toMainMenu();
        Dialog d = exitDialog(R.id.pnlMoreApps);
        d.findViewById(R.id.btnNo).performClick();
        // No closes the dialog and leaves the activity running.
        assertFalse(d.isShowing());
        assertFalse(activity.isFinishing());
        exitDialog(R.id.pnlMoreApps).findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitConfirmationListsTheAppsFetchedAtStartAndOpensTheStore() {
        toMainMenu();
        // The promo data and images are fetched when the game starts, so the test waits for five
        // images before opening the exit dialog.
        until("promo images cached", () -> promo.imagesServed().size() >= 5);
        assertEquals("31", promo.calls().get(0).params.get("dataParam"));
        assertEquals("1000", promo.calls().get(1).params.get("dataParam"));
        Dialog d = exitDialog(R.id.pnlMoreApps);
        assertNotNull(((ImageView) d.findViewById(R.id.btnGame2)).getDrawable());
        // Showing the dialog uses the cached images and requests no more.
        assertEquals(5, promo.imagesServed().size());
        d.findViewById(R.id.btnMoreApp).performClick();
        assertEquals("market://search?q=pub:Galravo", shadowOf(activity).getNextStartedActivity().getDataString());
        // More apps opens the store search but does not quit.
        assertFalse(activity.isFinishing());

        exitDialog(R.id.pnlMoreApps).findViewById(R.id.btnGame2).performClick();
        assertEquals("market://details?id=com.example.jellyfarm", shadowOf(activity).getNextStartedActivity().getDataString());
        // A listed game opens its store page and the app quits.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promoInterstitialOpensItsAppOrRatesOrQuits() {
        toMainMenu();
        until("promo images cached", () -> promo.imagesServed().size() >= 5);
        Dialog d = exitDialog(R.id.imgPrGame);
        d.findViewById(R.id.imgPrGame).performClick();
        // In the interstitial variant the promo image opens a store page, rate opens this app's
        // page, and neither quits. Yes quits.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example."));
        d.findViewById(R.id.btnRateApp).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        exitDialog(R.id.imgPrGame).findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The first line of the help popup on the menu, or null. */
    private String help() {
        Group help = ReflectionHelpers.getField(stage(), "helpPopup");
        // Returns null when the popup was never made or has been taken off the stage. Child 1
        // holds the first text line.
        return help == null || help.getStage() == null ? null : ReflectionHelpers.getField(help.getChild(1), "text");
    }

    /** The back key, until the exit dialog holding view id shows (the activity picks one of two at random). */
    private Dialog exitDialog(int id) {
        // Up to 80 back presses are tried. Each dialog of the other variant is dismissed with No
        // before the next press.
        for (int i = 0; i < 80; i++) {
            back();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d.findViewById(id) != null) return d;
            // Dismissing with No keeps the activity open for the next back press.
            d.findViewById(R.id.btnNo).performClick();
        }
        throw new AssertionError("exit dialog never shown");
    }

    private void openSettings() {
        Group panel = button("btn_sound").getParent();
        press("btn_setting");
        until("panel open", () -> panel.getScaleX() == 1);
    }

    private void back() {
        // Both the down and the up event are sent, one frame runs, and the looper is idled so the
        // dialog the activity shows is in place before it is read.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the button drawn with the region, then its press runs out and the activity's posted work runs. */
    private void press(String region) {
        ActionButton b = button(region);
        tap(b);
        // The press counts as finished once the button has no actions left.
        until(region + " pressed", () -> !b.hasActions());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActionButton button(String region) {
        for (ActionButton b : all(ActionButton.class))
            if (((AtlasRegion) ((TextureRegionDrawable) b.getDrawable()).getRegion()).name.equals(region)) return b;
        return null;
    }

    /** The app is closed and started again. */
    private void restart() throws Exception {
        // The game is disposed first, then the activity is paused, stopped and destroyed. The
        // promo and pictures helpers are stopped before a fresh activity starts and the menu is
        // reached again.
        ScreenManager.getInstance().getGame().dispose();
        controller.pause().stop().destroy();
        promo.stop();
        pictures.stop();
        startActivity();
        toMainMenu();
    }
}

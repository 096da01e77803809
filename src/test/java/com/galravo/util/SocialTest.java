/*
 * Tests Facebook login, online score boards, friend rankings with profile pictures, sharing and
 * the rate prompt, all through the win dialog and the other dialogs on a Robolectric stage
 * inherited from GameRun. The stub Session takes the signed-in user from system properties,
 * ScoreServer holds the boards, and prefs is the local state read back afterwards. Each test
 * reaches the main menu, builds a WinDialog with win(), taps buttons found by their atlas region
 * name, and waits with settle, because results arrive as tasks posted to the main looper. signOut
 * ends any session, so the next test begins signed out.
 */
package com.galravo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.facebook.PictureServer;
import com.facebook.Session;
import com.galravo.GameRun;
import com.galravo.actors.ActionButton;
import com.galravo.actors.FacebookAvatar;
import com.galravo.actors.FacebookButton;
import com.galravo.actors.LabelActor;
import com.galravo.actors.ScorePanel;
import com.galravo.core.ScreenManager;
import com.galravo.dialog.RateDialog;
import com.galravo.dialog.TellItDialog;
import com.galravo.dialog.WinDialog;
import com.galravo.events.GameListener;
import com.galravo.events.LevelData;
import static com.galravo.monsterbubble.GameApp.prefs;
import com.galravo.play.GameBase;
import com.galravo.utils.Initializer;
import com.shephertz.app42.ScoreServer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Facebook login, the online scores and sharing, from the win dialog, its score panel and the share and rate dialogs. */
public class SocialTest extends GameRun {
    @Before
    public void facebookUser() {
        // Session reads these properties only when a login opens, so a test can clear the user id
        // before tapping to make that login cancel.
        System.setProperty("facebook.user.id", "u1");
        System.setProperty("facebook.user.name", "Ulla");
        System.setProperty("facebook.friends", "f1:Fred,f2:Fia");
    }

    @After
    public void signOut() {
        // The logout comes first so that no open session outlives the properties it was built
        // from.
        FacebookManager.getInstance().logOut();
        for (String p : new String[] {"user.id", "user.name", "friends"}) System.clearProperty("facebook." + p);
    }

    @Test
    public void loginOnTheWinPanelMergesServerScoresGivesTwentyCoinsAndRanksFriends() {
        toMainMenu();
        ScoreServer.saveUserScore("MonsterBubble_3_2", "f1", 3000);
        ScoreServer.saveUserScore("MonsterBubble_3_2", "u1", 2500);
        ScoreServer.saveUserScore("MonsterBubble_3_2", "f2", 1000);
        // x9 is not a friend, so its 9000 must stay out of the ranking even though it tops the
        // board.
        ScoreServer.saveUserScore("MonsterBubble_3_2", "x9", 9000);
        ScoreServer.saveUserScore("MonsterBubble_3_5", "u1", 900);
        for (int l = 1; l <= 3; l++) prefs.putBoolean("3_Active" + l, true);
        prefs.putInteger("3_Score3", 500);
        win(LevelData.GameMode.Arcade, 2, 2000);
        // Before login the panel has one row, the guest's score from this win.
        assertEquals("2000 Guest", rows());
        tap(button("btn_facebook"));
        // Only the user and friends appear, sorted by score, and u1's server best of 2500 outranks
        // this win's 2000.
        settle("ranking", () -> rows().equals("3000 Fred 2500 Ulla 1000 Fia"));
        assertEquals("u1", prefs.getString("UserName"));
        assertEquals("Ulla", prefs.getString("FullName"));
        // The merge keeps the higher score per level: 2500 from the server beats the local 2000,
        // and level 5 takes the server's 900.
        assertEquals(2500, prefs.getInteger("3_Score2"));
        assertEquals(900, prefs.getInteger("3_Score5"));
        // Level 6 comes after the highest level with a score, 5, so the merge unlocks it.
        assertTrue(prefs.getBoolean("3_Active6"));
        assertEquals(21, prefs.getInteger("3_Coin"));
        settle("local best sent", () -> ScoreServer.getBestScore("MonsterBubble_3_3", "u1") == 500);
    }

    @Test
    public void facebookButtonLogsInAndOut() {
        toMainMenu();
        // The second region is shown while logged in; region() reports which one the button
        // currently draws.
        FacebookButton b = new FacebookButton(Initializer.buttonAtlas.findRegion("btn_facebook"), Initializer.buttonAtlas.findRegion("fb_user"), null);
        stage().addActor(b);
        tap(b);
        settle("logged in", () -> region(b).equals("fb_user"));
        assertTrue(ScreenManager.getInstance().getGame().isLoggedIn());
        tap(b);
        settle("logged out", () -> region(b).equals("btn_facebook"));
        assertFalse(ScreenManager.getInstance().getGame().isLoggedIn());
    }

    @Test
    public void loggedInWinSubmitsScoreAndLevelAndShowsFriendsWithTheirCachedOrDownloadedPictures() {
        toMainMenu();
        login();
        ScoreServer.saveUserScore("MonsterBubble_3_7", "f1", 5000);
        ScoreServer.saveUserScore("MonsterBubble_3_7", "f2", 100);
        Gdx.files.internal("logo.png").copyTo(Gdx.files.local("fbf1.jpg"));
        win(LevelData.GameMode.Arcade, 7, 4000);
        settle("ranking", () -> rows().equals("5000 Fred 4000 Ulla 100 Fia"));
        assertEquals(4000, ScoreServer.getBestScore("MonsterBubble_3_7", "u1"));
        // After winning level 7 the server records 8 as u1's last level in world 3.
        settle("last level", () -> Integer.valueOf(8).equals(ScoreServer.lastLevels.get("u1_3")));
        List<FacebookAvatar> avatars = all(FacebookAvatar.class);
        // An avatar draws an atlas placeholder until its picture loads. Indexes 0 and 2 follow the
        // ranking, so f1 comes first and f2 last.
        settle("f1's picture", () -> !(ReflectionHelpers.getField(avatars.get(0), "picture") instanceof AtlasRegion));
        settle("f2's picture", () -> !(ReflectionHelpers.getField(avatars.get(2), "picture") instanceof AtlasRegion));
        assertEquals(72, ((TextureRegion) ReflectionHelpers.getField(avatars.get(2), "picture")).getRegionWidth());
        assertTrue(pictures.served().contains("/f2/picture?width=72&height=72"));
        assertFalse(pictures.served().contains("/f1/picture?width=72&height=72"));
        FileHandle cached = Gdx.files.external("MonsterBubbleCache/facebook/fbf2.jpg");
        Pixmap p = new Pixmap(cached.exists() ? cached : Gdx.files.local("fbf2.jpg"));
        // Pixmap.getPixel returns RGBA8888, so shifting right by 8 drops the alpha to compare with
        // the server's RGB colour; reading the corner at 71,71 also shows that the picture is the
        // full 72 by 72.
        assertEquals(PictureServer.colour("f2"), p.getPixel(71, 71) >>> 8);
    }

    @Test
    public void anActionWinIsSavedAndRankedUnderTheModeAlone() {
        toMainMenu();
        login();
        ScoreServer.saveUserScore("MonsterBubble_0_1", "f2", 9000);
        // The board name carries 0 and then 1 for this level 0 win, so Action wins are ranked on
        // one board, not one per level.
        win(LevelData.GameMode.Action, 0, 800);
        settle("ranking", () -> rows().equals("9000 Fia 800 Ulla"));
    }

    @Test
    public void winDialogSharesTheLevelResult() {
        toMainMenu();
        login();
        win(LevelData.GameMode.Arcade, 11, 1500);
        tap(button("btn_share_win"));
        // win() puts the star thresholds out of reach, so a 1500 point win earns one star.
        settle("post", () -> posted().contains("I have passed level 11 and got 1500 points with one star in Campaign Mode."));
    }

    @Test
    public void tellItDialogSharesTheNewRecord() {
        toMainMenu();
        login();
        stage().addActor(new TellItDialog(12345, 9));
        frames(30);
        tap(button("btn_tell"));
        settle("post", () -> posted().contains("3 stars & 12345 points for level 9"));
    }

    @Test
    public void rateYesOpensTheStorePageAndStopsAskingAndOfflineClosesAndAsksAgain() {
        toMainMenu();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        boolean[] closed = {false};
        stage().addActor(new RateDialog(() -> closed[0] = true));
        frames(30);
        tap(button("btn_yes"));
        frames(60);
        assertTrue(closed[0]);
        // Offline, Yes only closes the dialog through its callback and leaves the flag false, so
        // the prompt can come again.
        assertFalse(prefs.getBoolean("dontshowagain"));
        shadowOf(cm).setActiveNetworkInfo(online);
        stage().addActor(new RateDialog(null));
        frames(30);
        tap(button("btn_yes"));
        settle("store page", () -> prefs.getBoolean("dontshowagain"));
        assertEquals("market://details?id=com.galravo.monsterbubble", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void rateIsAskedAgainOnlyADayAfterNo() {
        toMainMenu();
        // First launch is backdated by a day (86,400,000 ms), which makes the next win show the
        // rate dialog.
        prefs.putLong("date_firstlaunch", System.currentTimeMillis() - 86400000L);
        WinDialog d = win(LevelData.GameMode.Arcade, 4, 100);
        settle("rate dialog", () -> !all(RateDialog.class).isEmpty());
        long before = System.currentTimeMillis();
        frames(30);
        tap(button("btn_no"));
        // No resets the first launch time to now, which restarts the one day wait.
        settle("asked later", () -> prefs.getLong("date_firstlaunch", 0) >= before);
        d.remove();
        win(LevelData.GameMode.Arcade, 4, 100);
        // 250 frames give the rate dialog time to appear if it were going to.
        frames(250);
        assertTrue(all(RateDialog.class).isEmpty());
    }

    @Test
    public void withoutFacebookTheShareGoesToTheShareSheet() {
        toMainMenu();
        win(LevelData.GameMode.Action, 0, 800);
        tap(button("btn_share_win"));
        settle("share sheet", () -> started(Intent.ACTION_CHOOSER) != null);
        assertTrue(((Intent) started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("I have 800 points with one stars in Action Mode mode."));
    }

    @Test
    public void aCancelledLoginChangesNothingAndTheLoginBonusComesOnce() {
        toMainMenu();
        // Without a user id openActiveSession returns null, which the game treats as a cancelled
        // login.
        System.clearProperty("facebook.user.id");
        WinDialog d = win(LevelData.GameMode.Arcade, 20, 100);
        tap(button("btn_facebook"));
        frames(60);
        assertFalse(ScreenManager.getInstance().getGame().isLoggedIn());
        assertEquals("100 Guest", rows());
        assertEquals(1, prefs.getInteger("3_Coin"));
        System.setProperty("facebook.user.id", "u1");
        tap(button("btn_facebook"));
        settle("bonus", () -> prefs.getInteger("3_Coin") == 21);
        ScreenManager.getInstance().getGame().logout();
        d.remove();
        win(LevelData.GameMode.Arcade, 20, 100);
        tap(button("btn_facebook"));
        settle("logged in again", () -> rows().contains("Ulla"));
        // Logging in a second time adds only the win's 1 coin, 21 + 1 = 22, because the 20 coin
        // bonus is paid once.
        assertEquals(22, prefs.getInteger("3_Coin"));
    }

    /**
     * Started intents, newest first, kept across calls because the shadow hands each one out only
     * once.
     */
    private final List<Intent> started = new ArrayList<>();

    // the last activity started with that action
    private Intent started(String action) {
        // Drains the shadow's queue in start order; inserting each at the front lets the loop
        // below return the latest intent with the action.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) started.add(0, i);
        for (Intent i : started) if (action.equals(i.getAction())) return i;
        return null;
    }

    // through the activity; the account link is reported on the game's thread
    private void login() {
        // A one element array lets the listener record the thread it ran on.
        Thread[] linked = new Thread[1];
        ScreenManager.getInstance().getGame().login(new GameListener.BoardListener() {
            public void onScoresLoaded(ArrayList<ArrayList<Integer>> boards) { }
            public void onLoggedIn() { linked[0] = Thread.currentThread(); }
        });
        settle("linked", () -> linked[0] != null);
        // The login must report back on the test's own thread, not on a background one.
        assertSame(Thread.currentThread(), linked[0]);
    }

    private WinDialog win(LevelData.GameMode mode, int n, int points) {
        LevelData data = new LevelData();
        data.mode = mode;
        data.levelNumber = n;
        // 1 << 20 is 1,048,576, far above any score used here, so every win gets one star.
        data.star2 = data.star3 = 1 << 20;
        // The anonymous subclass sets the level and score directly, and the 640 by 960 viewport
        // gives the dialog a size to lay out in.
        GameBase game = new GameBase() {{ level = data; targetScore = points; getViewport().update(640, 960, true); }};
        WinDialog d = new WinDialog(game);
        stage().addActor(d);
        frames(30);
        return d;
    }

    private void settle(String what, BooleanSupplier done) {
        until(what, () -> {
            // Runs the main looper's pending tasks before each check, so posted callbacks can
            // finish between polls.
            shadowOf(Looper.getMainLooper()).idle();
            return done.getAsBoolean();
        });
    }

    private String rows() {
        StringBuilder s = new StringBuilder();
        ScorePanel panel = all(ScorePanel.class).get(0);
        // Joins the text of every label inside the first score panel, in stage order, giving for
        // example "3000 Fred 2500 Ulla".
        for (LabelActor l : all(LabelActor.class)) if (l.isDescendantOf(panel)) s.append(' ').append((String) ReflectionHelpers.getField(l, "text"));
        return s.toString().trim();
    }

    private String posted() {
        StringBuilder s = new StringBuilder();
        // Locks the same list that Session.post locks, since posts may be added from another
        // thread.
        synchronized (Session.posts) { for (String[] p : Session.posts) s.append(p[1]).append('\n'); }
        return s.toString();
    }

    private ActionButton button(String name) {
        ActionButton found = null;
        // When several buttons share the region the last one wins, and a missing button fails with
        // its name.
        for (ActionButton b : all(ActionButton.class)) if (region(b).equals(name)) found = b;
        assertNotNull(name, found);
        return found;
    }

    private static String region(ActionButton b) {
        return ((AtlasRegion) ((TextureRegionDrawable) b.getDrawable()).getRegion()).name;
    }
}

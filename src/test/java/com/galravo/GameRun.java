/*
 * Base class for the Robolectric tests, standing in for the GL thread that would otherwise drive
 * the game. Before each test it routes HTTP and HTTPS through two local stub servers, builds
 * PikachuActivity and installs a stub GL. After each test it disposes of the game and stops both
 * servers. Subclasses then advance the game by hand and find and press actors on whichever Stage
 * is the current input processor.
 */
package com.galravo;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.facebook.PictureServer;
import com.galravo.core.ScreenManager;
import com.galravo.monsterbubble.GameApp;
import com.galravo.monsterbubble.PikachuActivity;
import com.galravo.stub.PromoServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/** Starts PikachuActivity under Robolectric and does the GL thread's part: surface, then one frame at a time. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
    protected ActivityController<PikachuActivity> controller;
    protected PikachuActivity activity;
    protected AndroidGraphics graphics;
    protected PromoServer promo = new PromoServer();
    protected PictureServer pictures = new PictureServer();

    @Before
    public void startActivity() throws Exception {
        // Plain HTTP goes through the promo stub and HTTPS through the picture stub, each on the
        // port its start() returned.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(promo.start()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(pictures.start()));
        HttpsURLConnection.setDefaultSSLSocketFactory(PictureServer.clients());
        // Every media source reports a 1000 ms duration and no preparation delay, so the game
        // music can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(PikachuActivity.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) Gdx.graphics;
        // The stub GL is set after setup and before any surface() call, so GameApp.create() and
        // every drawn frame go into the proxy.
        GL20 gl = GlStub.create();
        Gdx.gl = gl;
        Gdx.gl20 = gl;
    }

    @After
    public void stopGame() throws Exception {
        GameApp game = ScreenManager.getInstance().getGame();
        if (game != null) game.dispose();
        promo.stop();
        pictures.stop();
    }

    /** The surface arrives: GameApp.create() and resize(). */
    protected void surface() {
        graphics.onSurfaceChanged(GlStub.gl10(), 640, 960);
    }

    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each frame advances the shadow clock by 16 ms, about 60 frames per second;
            // frames(60) moves it by 960 ms.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            graphics.onDrawFrame(null);
        }
    }

    protected void until(String what, BooleanSupplier done) {
        // Robolectric's clock stands still between frames, so the bound is in frames of at least 1 ms each.
        for (int i = 0; i < 30000 && !done.getAsBoolean(); i++) {
            frames(1);
            // The real pause lets other threads keep pace, so 30000 frames take at least 30 s of
            // real time and 480 s of shadow time.
            try { Thread.sleep(1); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        // The condition is checked once more so that one turning true on the last frame still
        // passes.
        if (!done.getAsBoolean()) fail("never reached: " + what);
    }

    /** The app goes to the background. The game view's own GL thread runs the game's pause, and libGDX logs "paused" when it is done. */
    protected void appPause() throws InterruptedException {
        long before = pauses();
        controller.pause();
        // The pause finishes on another thread, so this polls for up to about 5 s of real time
        // until the log count rises.
        for (int i = 0; i < 5000 && pauses() == before; i++) Thread.sleep(1);
        if (pauses() == before) fail("the game never paused");
    }

    private static long pauses() {
        return ShadowLog.getLogsForTag("AndroidGraphics").stream().filter(l -> "paused".equals(l.msg)).count();
    }

    /** From the start to the main menu. */
    protected Stage toMainMenu() {
        surface();
        until("main menu", () -> stage() instanceof com.galravo.play.MainMenuStage);
        frames(2);
        return stage();
    }

    protected Stage stage() {
        return Gdx.input.getInputProcessor() instanceof Stage ? (Stage) Gdx.input.getInputProcessor() : null;
    }

    /** A finger down and up on the actor's centre, in screen coordinates. */
    protected void tap(Actor a) {
        // The centre is mapped from actor to stage to screen coordinates because Stage.touchDown
        // and touchUp take screen coordinates, with y pointing down.
        Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        a.getStage().stageToScreenCoordinates(v);
        a.getStage().touchDown((int) v.x, (int) v.y, 0, 0);
        a.getStage().touchUp((int) v.x, (int) v.y, 0, 0);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Actor> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(stage().getRoot(), type, found);
        return found;
    }

    /**
     * The search is depth first, visiting each parent before its children, and it also enters
     * nested groups; all() needs stage() to be non-null.
     */
    private <T extends Actor> void collect(Group g, Class<T> type, List<T> found) {
        for (Actor a : g.getChildren()) {
            if (type.isInstance(a)) found.add(type.cast(a));
            if (a instanceof Group) collect((Group) a, type, found);
        }
    }
}

/*
 * Drives the timed action mode through the running game, on a level that a subclassed ActionStage
 * fills in right after loadLevel reads it. Each test opens the screen with a fixed random seed and
 * waits out the banner and the board's rise-in. Touches go in as stage points converted to screen
 * coordinates. The timer is moved two ways: by rendering frames, or by seconds(), which advances
 * Robolectric's clock one second before each frame. HUD text, star regions and booster state are
 * read from private fields by reflection.
 */
package com.galravo.play;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galravo.GameRun;
import com.galravo.actors.ActionButton;
import com.galravo.actors.LabelActor;
import com.galravo.actors.RegionActor;
import com.galravo.core.ScreenManager;
import com.galravo.dialog.PauseDialog;
import com.galravo.dialog.WinDialog;
import com.galravo.events.LevelData;
import com.galravo.events.Tile;
import com.galravo.monsterbubble.GameApp;
import com.galravo.screens.ActionScreen;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

/** Action mode: ActionStage over GameBase, on a level the test builds (no level file ships). */
public class ActionModeTest extends GameRun {
    @Test
    public void actionButtonOpensLevel0InActionModeWith120Seconds() throws Exception {
        toMainMenu();
        tap(button("btn_action"));
        frames(30);
        ActionStage s = (ActionStage) stage();
        // Mode 0 is the action mode here. The -1 default makes a missing key fail the check
        // instead of passing as 0.
        assertEquals(0, GameApp.prefs.getInteger("CurrentMode", -1));
        assertEquals(LevelData.GameMode.Action, s.level.mode);
        assertTrue(s.hasTimeLimit);
        // In this mode levelLabel shows the seconds left, not a level number, so "120" is the
        // whole time limit.
        assertEquals("120", hud(s, "levelLabel"));
    }

    @Test
    public void hudRefreshesEachFrame() throws Exception {
        ActionStage s = play();
        shoot(s);
        frames(120);
        // One shot into the one-colour rows must reach fill's star3 of 300, which is why all three
        // stars are expected lit below.
        assertTrue(s.getScore() >= 300);
        assertEquals(s.getScore() + "", hud(s, "scoreLabel"));
        // timeLeft is fractional and the label must show it rounded to the nearest whole second.
        assertEquals(Math.round(s.timeLeft) + "", hud(s, "levelLabel"));
        // Each star actor keeps its atlas region in a private field, and the region's name tells
        // grey from active.
        for (String star : new String[] {"star1", "star2", "star3"})
            assertEquals("star_active", ((AtlasRegion) field(field(s, ActionStage.class, star), RegionActor.class, "region")).name);
    }

    @Test
    public void startsWith15CoinsAndTheColourAndBoomBoostersAndARestartKeepsTheBalance() throws Exception {
        ActionStage s = play();
        // The action game starts with a balance of 15 coins.
        assertEquals("15", hud(s, "coinLabel"));
        buy("btn_booster_color");
        assertEquals(Tile.TileType.Color, field(s.boardView, com.galravo.actors.BubbleBoard.class, "shooterType"));
        // The colour booster took 10 coins: 15 - 10 = 5.
        assertEquals("5", hud(s, "coinLabel"));
        buy("btn_booster_boom");
        // With only 5 coins the boom booster is not applied: the shooter stays Color and the
        // balance stays 5.
        assertEquals(Tile.TileType.Color, field(s.boardView, com.galravo.actors.BubbleBoard.class, "shooterType"));
        assertEquals("5", hud(s, "coinLabel"));
        // start() replays the level, and the balance after the new rise-in shows a restart neither
        // refunds nor resets coins.
        s.start();
        frames(350);
        assertEquals("5", hud(s, "coinLabel"));
    }

    @Test
    public void timerRunsFromTheFirstShotAndStopsWhilePaused() throws Exception {
        ActionStage s = play();
        seconds(3);
        // Before the first shot the timer does not run, so three one-second clock steps leave
        // exactly 120.
        assertEquals(120, s.timeLeft, 0);
        shoot(s);
        frames(60);
        // After the first shot, 60 frames are expected to take about one second off, within 0.1.
        assertEquals(119, s.timeLeft, 0.1);
        tap(button("btn_pause"));
        frames(60);
        assertEquals(1, all(PauseDialog.class).size());
        double left = s.timeLeft;
        seconds(3);
        // While the pause dialog is open, clock steps leave timeLeft untouched.
        assertEquals(left, s.timeLeft, 0);
        tap(button("btn_continue"));
        frames(60);
        assertEquals(GameStage.State.Wait, s.state);
        // Continuing returns the stage to Wait, but the timer waits for the next shot, so 60
        // frames change nothing.
        assertEquals(left, s.timeLeft, 0);
        shoot(s);
        frames(60);
        assertEquals(left - 1, s.timeLeft, 0.1);
    }

    @Test
    public void timeOutEndsTheBoardWithTheWinDialog() throws Exception {
        ActionStage s = play();
        shoot(s);
        frames(60);
        // Advancing 120 clock seconds runs out the limit, and the 200 frames that follow let the
        // end-of-board flow put up the win dialog.
        seconds(120);
        frames(200);
        WinDialog win = all(WinDialog.class).get(0);
        int score = s.getScore();
        assertTrue(score >= 300);
        StringBuilder texts = new StringBuilder();
        // Only labels inside the win dialog are gathered. Each gets a leading space so that " 300"
        // cannot match the tail of a longer number such as 1300.
        for (LabelActor l : all(LabelActor.class))
            if (l.isDescendantOf(win)) texts.append(' ').append(field(l, LabelActor.class, "text"));
        assertTrue(texts.toString(), texts.toString().contains(" " + score));
        // Results are stored under keys prefixed with the mode number 0.
        assertEquals(score, GameApp.prefs.getInteger("0_Score0", 0));
        assertEquals(3, GameApp.prefs.getInteger("0_Star", 0));
    }

    @Test
    public void backKeyAndAppPauseOpenThePauseDialog() throws Exception {
        ActionStage s = play();
        // The back key toggles: the first press opens the pause dialog and the second closes it
        // and returns the stage to Wait.
        s.keyDown(Input.Keys.BACK);
        frames(30);
        assertEquals(1, all(PauseDialog.class).size());
        s.keyDown(Input.Keys.BACK);
        frames(30);
        assertEquals(0, all(PauseDialog.class).size());
        assertEquals(GameStage.State.Wait, s.state);
        // An application pause from the harness must put the stage into Pause and show the dialog
        // without any key press.
        appPause();
        frames(30);
        assertEquals(GameStage.State.Pause, s.state);
        assertEquals(1, all(PauseDialog.class).size());
    }

    @Test
    public void disposingTheStageDisposesItsOwnBatch() {
        open();
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        ScreenManager.getInstance().getGame().getScreen().dispose();
        // Disposing the current screen must release exactly two managed shader programs.
        assertEquals(shaders - 2, ShaderProgram.getNumManagedShaderPrograms());
    }

    /** What the hidden level file would hold: three rows of one colour. */
    private static void fill(LevelData l) {
        // Three rows of nine "010" cells, with stars at 100, 200 and 300 and moves high enough
        // never to run out in these tests.
        l.rows = 3;
        l.cols = 9;
        l.moves = 100;
        l.star1 = 100;
        l.star2 = 200;
        l.star3 = 300;
        l.layout = new String[3][9];
        for (String[] row : l.layout) Arrays.fill(row, "010");
    }

    /** The action game, its level read and then filled in by the test. */
    private ActionStage open() {
        toMainMenu();
        // The fixed seed makes the bubble colours drawn for the shooter repeat from run to run.
        MathUtils.random.setSeed(6);
        // The anonymous ActionScreen sets its scene field in an instance initializer, so the
        // overriding stage is in place before setScreen shows it.
        ScreenManager.getInstance().getGame().setScreen(new ActionScreen() {{
            scene = new ActionStage() {
                @Override
                protected void loadLevel() {
                    // super.loadLevel runs first so that fill overwrites what it read. Fields fill
                    // does not set, such as the mode, keep the values read.
                    super.loadLevel();
                    fill(level);
                }
            };
        }});
        return (ActionStage) stage();
    }

    /** Opened, past the mission banner and the board's rise-in. */
    private ActionStage play() {
        ActionStage s = open();
        // 350 frames is enough to pass the mission banner and the board's rise-in.
        frames(350);
        return s;
    }

    /** A shot straight up. */
    private void shoot(ActionStage s) {
        // (320, 700) is a stage point straight above the shooter. touchDown takes screen
        // coordinates, hence the conversion.
        Vector2 v = s.stageToScreenCoordinates(new Vector2(320, 700));
        s.touchDown((int) v.x, (int) v.y, 0, 0);
        // A down and an up at the same point with no drag between them releases the shot.
        s.touchUp((int) v.x, (int) v.y, 0, 0);
    }

    /** Opens the booster panel and taps one booster. */
    private void buy(String booster) {
        tap(button("btn_magic_open"));
        frames(60);
        tap(button(booster));
        frames(90);
    }

    /** Frames a second apart. */
    private void seconds(int n) {
        for (int i = 0; i < n; i++) {
            // The clock moves before the frame is drawn, so each drawn frame sees one whole extra
            // second.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            graphics.onDrawFrame(null);
        }
    }

    private ActionButton button(String region) {
        // A button is identified by the atlas region name of its drawable, and the first match
        // wins.
        for (ActionButton b : all(ActionButton.class))
            if (((AtlasRegion) ((TextureRegionDrawable) b.getDrawable()).getRegion()).name.equals(region)) return b;
        throw new AssertionError("no button " + region);
    }

    private static String hud(ActionStage s, String label) throws Exception {
        return (String) field(field(s, ActionStage.class, label), LabelActor.class, "text");
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        // getDeclaredField looks only at c itself, so c must be the class that declares the field,
        // not a subclass.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}

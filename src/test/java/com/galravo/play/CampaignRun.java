/*
 * Shared setup for campaign tests: it hands levels built in code to ShadowLevelData.next, writes
 * the coin balance and the unlock flag into mode-3 preferences, then goes from the main menu
 * through the level select to an ArcadeStage. Waits poll stage and board state with until()
 * instead of counting frames where the timing varies. Touch helpers turn actor-local points into
 * screen coordinates. Private fields are read through Robolectric's ReflectionHelpers.
 */
package com.galravo.play;

import static org.junit.Assert.fail;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galravo.GameRun;
import com.galravo.actors.LabelActor;
import com.galravo.actors.LevelIcon;
import com.galravo.events.LevelData;
import com.galravo.monsterbubble.GameApp;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Campaign runs: the test's level stands in for the hidden level file (ShadowLevelData). */
@Config(shadows = ShadowLevelData.class)
public abstract class CampaignRun extends GameRun {
    /**
     * Each constant is one full nine-cell row, for use as a row argument to level().
     */
    static final String ROCKS = "130,130,130,130,130,130,130,130,130", NONE = "170,170,170,170,170,170,170,170,170";

    /** A 9-column Arcade level, stars at 50/100/200; cells as in level files ("010" colour 1, "130" rock, "170" none). */
    static LevelData level(int moves, String... rows) {
        LevelData l = new LevelData();
        l.mode = LevelData.GameMode.Arcade;
        l.moves = moves;
        l.rows = rows.length;
        l.cols = 9;
        l.layout = new String[rows.length][];
        // Each row string is split on commas, and its cell count is not checked against cols.
        for (int i = 0; i < rows.length; i++) l.layout[i] = rows[i].split(",");
        l.star1 = 50;
        l.star2 = 100;
        l.star3 = 200;
        return l;
    }

    void levelSelect() {
        tapButton("btn_campaign");
        until("level select", () -> stage() instanceof LevelSelectStage);
        frames(80);
    }

    /** Taps the level's icon in the level select, with this many coins. */
    ArcadeStage open(LevelData l, int number, int coins) {
        // next must be set before the icon is tapped, because the level is loaded when the
        // campaign stage opens.
        ShadowLevelData.next = l;
        // The main menu is opened only when no stage exists yet. Otherwise the current stage must
        // already offer the campaign button.
        if (stage() == null) toMainMenu();
        // Keys prefixed "3_" belong to the campaign mode. 3_Active<number> unlocks that level's
        // icon, and flush writes both values before the level select reads them.
        GameApp.prefs.putInteger("3_Coin", coins);
        GameApp.prefs.putBoolean("3_Active" + number, true);
        GameApp.prefs.flush();
        levelSelect();
        // The seed is set after the level select has built itself, so the board's random draws
        // start from the same state in every run.
        MathUtils.random.setSeed(1);
        // Icons are indexed from zero and level numbers from one.
        tap(all(LevelIcon.class).get(number - 1));
        until("campaign", () -> stage() instanceof ArcadeStage);
        return (ArcadeStage) stage();
    }

    ArcadeStage play(LevelData l, int number, int coins) {
        ArcadeStage s = open(l, number, coins);
        ready(s);
        return s;
    }

    /** The banner has gone and the board has risen in. */
    void ready(ArcadeStage s) {
        until("banner gone", () -> s.state == GameStage.State.Wait);
        // The board keeps its own state apart from the stage's, and it is compared by its string
        // form.
        until("board risen", () -> get(s.boardView, "state").toString().equals("Wait"));
    }

    /** Aims at (x, y) on the board, lets go and waits for the board to settle. */
    void shoot(ArcadeStage s, float x, float y) {
        // The drag step makes this an aimed shot. A plain down and up is a tap.
        touch(s.boardView, x, y, true);
        until("shot settles", () -> get(s.boardView, "state").toString().equals("Wait"));
    }

    void touch(Actor a, float x, float y, boolean drag) {
        // local to stage to screen, because Stage's touch methods expect screen coordinates.
        Vector2 v = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(x, y)));
        a.getStage().touchDown((int) v.x, (int) v.y, 0, 0);
        if (drag) a.getStage().touchDragged((int) v.x, (int) v.y, 0);
        a.getStage().touchUp((int) v.x, (int) v.y, 0, 0);
    }

    void tapButton(String region) {
        for (Image b : all(Image.class))
            if (region.equals(name(((TextureRegionDrawable) b.getDrawable()).getRegion()))) {
                tap(b);
                // The 60 frames give the button's tap effect time to run before the caller checks
                // anything.
                frames(60);
                return;
            }
        fail("no button " + region);
    }

    static String name(Object region) {
        return ((AtlasRegion) region).name;
    }

    List<String> texts() {
        List<String> t = new ArrayList<>();
        // The texts of every label on the stage are gathered, including those in open dialogs.
        for (LabelActor l : all(LabelActor.class)) t.add((String) get(l, "text"));
        return t;
    }

    static Object get(Object o, String field) {
        return ReflectionHelpers.getField(o, field);
    }
}

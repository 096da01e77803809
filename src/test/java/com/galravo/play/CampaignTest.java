/*
 * Plays campaign levels built by CampaignRun.level from start to finish: the banner and rise-in,
 * shooting and popping, booster purchases, pause paths, win and loss records in mode-3
 * preferences, and special cells. Most tests start with play(), which unlocks the level, seeds the
 * random generator and waits until the board is ready. They then touch points in the board's local
 * space and read state through reflection. Coin checks look at both the stage's coins field and
 * 3_Coin, so every purchase has to update both. The last two tests drive CellGroup and the wobble
 * actions directly, without a stage.
 */
package com.galravo.play;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galravo.actions.WobbleAction;
import com.galravo.actions.WobbleMoveAction;
import com.galravo.actors.BubbleBoard;
import com.galravo.actors.CellGroup;
import com.galravo.core.SoundManager;
import com.galravo.dialog.GameOverDialog;
import com.galravo.dialog.MissionDialog;
import com.galravo.dialog.PauseDialog;
import com.galravo.dialog.RateDialog;
import com.galravo.dialog.TellItDialog;
import com.galravo.dialog.WinDialog;
import com.galravo.effects.SpriteAnimationActor;
import com.galravo.events.GridPosition;
import com.galravo.events.LevelData;
import com.galravo.events.Tile;
import com.galravo.events.Tile.TileType;
import com.galravo.monsterbubble.GameApp;
import java.util.Arrays;
import org.junit.Test;

public class CampaignTest extends CampaignRun {
    @Test
    public void missionBannerThenTheBoardRisesInAndTheTutorialShows() {
        LevelData l = level(10, ROCKS);
        // Level 7 with 12 coins, a slowed speedFactor and one tutorial line pointing at cell (4,
        // 0).
        l.hasTutorial = l.enabled = true;
        l.speedFactor = 0.5f;
        l.tutorialText.add(new java.util.ArrayList<>(Arrays.asList("Shoot the Monster")));
        l.tutorialTargets.add(new GridPosition(4, 0));
        ArcadeStage s = open(l, 7, 12);
        until("banner", () -> texts().contains("You have 10 moves"));
        // The banner shows the level number, the coin balance 12 and a score of 0.
        assertTrue(texts().containsAll(Arrays.asList("LEVEL 7", "Rescue the Pumpkin.", "7", "12", "0")));
        // The board stays hidden while the banner is up and becomes visible once the rise-in
        // starts.
        assertFalse(s.boardView.isVisible());
        until("rise-in", () -> s.boardView.isVisible());
        Actor cells = (Actor) get(s.boardView, "cellLayer");
        assertTrue(cells.getY() < 50);
        ready(s);
        // The cell layer starts below y = 50 and rises to 58 + 510 = 568, within one unit.
        assertEquals(58 + 510, cells.getY(), 1);
        assertTrue(all(MissionDialog.class).isEmpty() && texts().contains("Shoot the Monster"));
        // A plain tap without a drag only dismisses the tutorial text. movesLeft staying at 10
        // shows no shot was fired.
        touch(s.boardView, 320, 700, false);
        frames(5);
        assertFalse(texts().contains("Shoot the Monster"));
        assertEquals(10, get(s.boardView, "movesLeft"));
    }

    @Test
    public void aShotAttachesPopsThreeDropsWhatHungTakesACoinAndShotsSwapAndBounce() {
        // Level 1 with 5 coins. The top row has colour-1 cells at columns 3 and 4.
        ArcadeStage s = play(level(10, "130,130,130,010,010,130,130,130,130", "170,170,170,130,200,170,170,170,170"), 1, 5);
        BubbleBoard b = s.boardView;
        Object queued = get(b, "queuedBubble");
        // A tap at (137, 342) swaps the bubbles, so the former queued bubble becomes the shooter.
        touch(b, 137, 342, false);
        frames(40);
        assertSame(queued, get(b, "shooterBubble"));
        shoot(s, 320, 700);
        // The loop covers columns 3 and 4 in rows 0 and 1: c % 2 picks the column and c / 2 the
        // row, giving (3,0), (4,0), (3,1), (4,1).
        for (int c = 0; c < 4; c++) assertTrue(s.board.getBubble(3 + c % 2, c / 2).isEmpty());
        frames(60);
        // The expected score, 80, is three pops at 20 each plus 20.
        assertEquals(3 * 20 + 20, s.getScore());
        assertEquals("9", get(get(b, "movesLabel"), "text"));
        // The coin balance rose from 5 to 6, in the stored preference and in the stage's field
        // alike.
        assertEquals(6, GameApp.prefs.getInteger("3_Coin", 0));
        assertEquals(6, get(s, "coins"));
        // A shot aimed at x = 2, at the left edge, starts with a negative horizontal speed that
        // must turn positive after bouncing off the wall.
        touch(b, 2, 400, true);
        assertTrue((double) get(b, "velocityX") < 0);
        until("bounce", () -> (double) get(b, "velocityX") > 0);
    }

    @Test
    public void boostersArePaidInCoinsAimLineAndMovesOnceALevel() {
        // With 100 coins the prices trace as: colour 100 to 90, boom to 75, aim line to 55, extra
        // moves to 35.
        ArcadeStage s = play(level(10, ROCKS), 1, 100);
        buy(s, "btn_booster_color", 90);
        assertEquals(TileType.Color, get(s.boardView, "shooterType"));
        buy(s, "btn_booster_boom", 75);
        assertEquals(TileType.Boom, get(s.boardView, "shooterType"));
        buy(s, "lineButton", 55);
        assertEquals(24, get(get(s.boardView, "aimLine"), "pointCount"));
        buy(s, "moveButton", 35);
        // A second aim line or extra moves in the same level costs nothing and adds nothing. The
        // balance stays 35 and the moves stay at 10 + 5 = 15.
        buy(s, "lineButton", 35);
        buy(s, "moveButton", 35);
        assertEquals(15, get(s.boardView, "movesLeft"));
        s.start();
        ready(s);
        // After start() the extra moves cost 20 again (35 to 15), and the fresh 10 moves become
        // 15.
        buy(s, "moveButton", 15);
        assertEquals(15, get(s.boardView, "movesLeft"));
        // Boom takes the last 15 coins. Colour at 0 coins leaves the balance at 0.
        buy(s, "btn_booster_boom", 0);
        buy(s, "btn_booster_color", 0);
    }

    private void buy(ArcadeStage s, String booster, int left) {
        tap((Actor) get(s, "magicButton"));
        frames(60);
        // Names starting with "btn" are atlas regions found on screen. Any other name is a stage
        // field holding the button actor.
        if (booster.startsWith("btn")) tapButton(booster);
        else tap((Actor) get(s, booster));
        frames(90);
        assertEquals(left, get(s, "coins"));
        assertEquals(left, GameApp.prefs.getInteger("3_Coin", 0));
    }

    @Test
    public void pauseButtonBackKeyAndAppPauseShowThePauseDialog() throws InterruptedException {
        ArcadeStage s = play(level(10, ROCKS), 1, 0);
        tap((Actor) get(s, "pauseButton"));
        assertPaused(s, true);
        tapButton("btn_continue");
        assertPaused(s, false);
        // Key code 4 is Android's back key, the same value as Input.Keys.BACK.
        s.keyDown(4);
        assertPaused(s, true);
        s.keyDown(4);
        assertPaused(s, false);
        appPause();
        // After the application resumes, the pause dialog must still be open.
        controller.resume();
        assertPaused(s, true);
        boolean sound = SoundManager.getInstance().isSoundOn(), music = SoundManager.getInstance().isMusicOn();
        tapButton("btn_sound");
        tapButton("btn_music");
        assertTrue(sound != SoundManager.getInstance().isSoundOn() && music != SoundManager.getInstance().isMusicOn());
        tapButton("btn_replay");
        // Replaying from the pause dialog counts as a failure of level 1.
        assertEquals(1, GameApp.prefs.getInteger("3_Fail1", 0));
        ready(s);
        s.keyDown(4);
        frames(60);
        tapButton("btn_home");
        assertTrue(stage() instanceof MainMenuStage);
    }

    private void assertPaused(ArcadeStage s, boolean paused) {
        frames(60);
        assertEquals(paused, !all(PauseDialog.class).isEmpty());
        // The board keeps its own paused flag, which must follow the dialog.
        assertEquals(paused, get(s.boardView, "paused"));
        assertEquals(paused ? GameStage.State.Pause : GameStage.State.Wait, s.state);
    }

    @Test
    public void hittingThePumpkinWinsAndUnlocksTheNextLevel() {
        // Level 5 with 2 moves and no coins, one row whose middle cell differs from the colour-1
        // cells around it.
        ArcadeStage s = play(level(2, "010,010,010,010,210,010,010,010,010"), 5, 0);
        touch(s.boardView, 320, 700, true);
        until("win", () -> !all(WinDialog.class).isEmpty());
        int score = s.getScore();
        // The winning score must reach star3 (200), which matches the three stars stored below.
        assertTrue(score >= 200);
        frames(200);
        assertTrue(texts().containsAll(Arrays.asList("LEVEL 5", "" + score, "0")));
        assertEquals(score, GameApp.prefs.getInteger("3_Score5", 0));
        assertEquals(3, GameApp.prefs.getInteger("3_Star5", 0));
        // A 3-star win raised the balance from 0 to 3.
        assertEquals(3, GameApp.prefs.getInteger("3_Coin", 0));
        // Winning level 5 unlocks level 6, and Next both records 6 as the current level and opens
        // it.
        assertTrue(GameApp.prefs.getBoolean("3_Active6", false));
        tapButton("btn_next");
        assertEquals(6, GameApp.prefs.getInteger("3_CurrentLevel", 0));
        until("next level", () -> texts().contains("LEVEL 6"));
    }

    @Test
    public void runningOutOfMovesLosesAndCountsTheFailure() {
        ArcadeStage s = play(level(2, ROCKS), 1, 0);
        // Each round fires both moves of the 2-move level and waits for the game-over dialog, and
        // each loss raises 3_Fail1 by one. Yes replays after round 1, and No in round 2 leaves for
        // the main menu.
        for (int round = 1; round <= 2; round++) {
            shoot(s, 320, 700);
            touch(s.boardView, 100, 700, true);
            until("lost", () -> !all(GameOverDialog.class).isEmpty());
            frames(60);
            assertEquals(round, GameApp.prefs.getInteger("3_Fail1", 0));
            tapButton(round == 1 ? "btn_yes" : "btn_no");
            if (round == 1) ready(s);
        }
        assertTrue(stage() instanceof MainMenuStage);
    }

    @Test
    public void starsLightAtTheThresholdsAndWinsKeepTheBestStarsAndScorePayAStarACoinAndRetryOrGoHome() {
        ArcadeStage s = play(level(10, ROCKS), 3, 0);
        for (int lit = 1; lit <= 3; lit++) {
            // targetScore is set directly to 60, 150 and 250 to cross the 50/100/200 thresholds
            // one at a time. Star i must be active exactly when i <= lit.
            s.targetScore = new int[] {60, 150, 250}[lit - 1];
            frames(60);
            for (int i = 1; i <= 3; i++) assertEquals(i <= lit ? "star_active" : "star_grey", name(get(get(s, "star" + i), "region")));
        }
        // score, stars kept, coins, best score; a 3-star record shows TellIt, a rating due shows Rate instead
        int[][] wins = {{60, 1, 1, 60}, {150, 2, 3, 150}, {10, 2, 4, 150}, {250, 3, 7, 250}, {300, 3, 10, 300}};
        // Columns trace through the rows: stars kept never drop (2 stays after the 10 win), the
        // best score stays 150 after the 10 win, and coins rise by 1, 2, 1, 3 and 3 to reach 10.
        for (int[] w : wins) {
            // Only the last row resets the first-launch date, so only that row expects the rating
            // dialog.
            if (w[0] == 300) GameApp.prefs.putLong("date_firstlaunch", 0);
            s.targetScore = w[0];
            s.onWin();
            frames(240);
            assertEquals(w[1], GameApp.prefs.getInteger("3_Star3", 0));
            assertEquals(w[2], GameApp.prefs.getInteger("3_Coin", 0));
            assertEquals(w[3], GameApp.prefs.getInteger("3_Score3", 0));
            assertEquals(w[0] == 250, !all(TellItDialog.class).isEmpty());
            assertEquals(w[0] == 300, !all(RateDialog.class).isEmpty());
            // Removing the dialog keeps the next row's all(WinDialog.class) from finding the old
            // one.
            all(WinDialog.class).get(0).remove();
        }
        s.onWin();
        frames(60);
        // Retry from the win dialog replays the level, so the board must be ready again before the
        // next onWin.
        tapButton("btn_retry_win");
        ready(s);
        s.onWin();
        frames(60);
        tapButton("btn_home_win");
        assertTrue(stage() instanceof MainMenuStage);
    }

    @Test
    public void holesSwallowMonstersCostMovesBoomSparesLavaRockThunderClearsTheRow() {
        // Level 1 with 20 moves, one row of mixed cells over two empty rows.
        ArcadeStage s = play(level(20, "130,130,160,130,180,130,220,130,130", NONE, NONE), 1, 0);
        assertSame(TileType.monster3, com.galravo.events.Tile.typeOf(23));
        // The moves left step 19, 17, 15: the second and third shots each cost two moves, and only
        // the third leaves one bubble in row 1.
        assertEquals(0, shootAt(s, 4, 19, 1));
        assertEquals(0, shootAt(s, 6, 17, 1));
        assertEquals(1, shootAt(s, 2, 15, 1));
        // The next level is handed over before start(), so the restart loads the new layout.
        ShadowLevelData.next = level(20, "130,130,140,130,170,013,130,130,130", NONE, NONE);
        s.start();
        ready(s);
        s.boardView.applyBooster(TileType.Boom);
        // A Boom shot at column 2 leaves 7 bubbles in row 0 and turns cell (2, 0) into locker2.
        assertEquals(7, shootAt(s, 2, 19, 0));
        assertTrue(s.board.getBubble(2, 0).isType(TileType.locker2));
        assertEquals(0, shootAt(s, 5, 18, 0));
    }

    @Test
    public void aLevelWithOneMoveRisesInWithNoQueuedBubble() {
        ArcadeStage s = play(level(1, ROCKS), 1, 0);
        // With a single move there is no bubble to queue behind the shooter.
        assertNull(get(s.boardView, "queuedBubble"));
        assertEquals(1, get(s.boardView, "movesLeft"));
    }

    @Test
    public void aRedrawnCellSpinsOnceShowsOneBoomEffectAndOnlyItsNewTile() {
        ArcadeStage s = play(level(10, ROCKS), 1, 0);
        CellGroup shooter = (CellGroup) get(s.boardView, "shooterBubble");
        s.boardView.applyBooster(TileType.Color);
        s.boardView.applyBooster(TileType.Color);
        // Two colour boosters in a row leave a single action on the item sprite, not two stacked
        // spins.
        assertEquals(1, ((Actor) get(shooter, "itemSprite")).getActions().size);
        s.boardView.applyBooster(TileType.Boom);
        s.boardView.applyBooster(TileType.Boom);
        // Two boom boosters leave a single sprite animation on the shooter.
        assertEquals(1, count(shooter, SpriteAnimationActor.class));
        CellGroup cell = new CellGroup(new Tile(TileType.monster1));
        cell.updateItem(new Tile(TileType.Egg));
        // After updateItem, the cell has as many children as a fresh Egg cell, so the monster's
        // children are gone.
        assertEquals(new CellGroup(new Tile(TileType.Egg)).getChildren().size, cell.getChildren().size);
        cell.updateItem(new Tile(TileType.Type2));
        // Switching to Type2 leaves one child and removes the boom animation.
        assertEquals(1, cell.getChildren().size);
        assertEquals(0, count(cell, SpriteAnimationActor.class));
    }

    private static int count(CellGroup cell, Class<?> type) {
        int n = 0;
        // Only direct children of the cell are counted.
        for (Actor a : cell.getChildren()) n += type.isInstance(a) ? 1 : 0;
        return n;
    }

    @Test
    public void thrownAndDroppedBubblesEndOnTheirTargets() {
        Actor dropped = new Actor(), thrown = new Actor(), low = new Actor();
        dropped.setPosition(100, 600);
        thrown.setPosition(100, 285);
        dropped.addAction(WobbleMoveAction.create(200, 150));
        thrown.addAction(WobbleAction.create(200, 150));
        // The seed is read once to learn the dip, then reset so that low's action draws the same
        // value.
        MathUtils.random.setSeed(3);
        int dip = MathUtils.random(40, 90);
        MathUtils.random.setSeed(3);
        low.setPosition(100, 285);
        // A target two dips below the start: the fall after the dip still reaches it.
        low.addAction(WobbleAction.create(200, 285 - 2 * dip));
        // 1500 steps of 1 ms run each action for 1.5 seconds.
        for (int i = 0; i < 1500; i++) for (Actor a : new Actor[] {low, dropped, thrown}) a.act(0.001f);
        for (Actor a : new Actor[] {dropped, thrown, low}) assertEquals(200, a.getX(), 1);
        assertEquals(150, dropped.getY(), 1);
        assertEquals(150, thrown.getY(), 1);
        assertEquals(285 - 2 * dip, low.getY(), 1);
    }

    /** Shoots at a cell of the top row; returns how many bubbles stand in the given row. */
    private int shootAt(ArcadeStage s, int col, int movesLeft, int row) {
        // Column centres sit at col × 67.37 + 33.68, so column 4 is at 303.16. The y value lies
        // 24.32 below the cell layer's bottom edge.
        shoot(s, col * 67.37f + 33.68f, ((Actor) get(s.boardView, "cellLayer")).getY() - 24.32f);
        frames(80);
        assertEquals(movesLeft, get(s.boardView, "movesLeft"));
        int n = 0;
        // Nine columns are checked, matching the width level() gives every board.
        for (int c = 0; c < 9; c++) n += s.board.getBubble(c, row).isEmpty() ? 0 : 1;
        return n;
    }
}

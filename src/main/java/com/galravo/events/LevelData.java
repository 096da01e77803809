/*
 * Loads one level's settings from its encoded XML asset into public fields that the rest of the
 * game reads. loadLevel picks the mode and time limit from the world, then decodes and parses the
 * file. It reads the counts, star thresholds and board rows, then resets the defaults and fills in
 * the hard-coded tutorials for a few level numbers. GameMode maps each mode to a stored index that
 * differs from its declaration order.
 */
package com.galravo.events;

import com.galravo.utils.Effects;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;

public class LevelData {

    public int levelNumber;
    /**
     * Indexed [row][col]; each entry is one comma-separated field from the level file.
     */
    public String[][] layout;
    public int rows;
    public int moves;
    public int cols;
    public int star1;
    public int star2;
    public int star3;

    public boolean locked;
    public boolean hasTutorial;
    /**
     * Each entry holds the lines of one tutorial message and pairs, by index, with
     * tutorialTargets.
     */
    public ArrayList<ArrayList<String>> tutorialText = new ArrayList<ArrayList<String>>();
    public ArrayList<GridPosition> tutorialTargets = new ArrayList<GridPosition>();
    public int hintIndex;
    public float speedFactor;
    public GameMode mode;
    public float timeLimit;
    public boolean enabled;
    public int colorCount;

    public void loadLevel(int levelNumber, int worldId) {
        // Any failure, such as a missing file or element or a bad number, is caught and printed,
        // and the method returns normally. Fields set before the failure keep their new values,
        // and the rest keep whatever an earlier load left.
        try {
            this.timeLimit = 0f;
            this.colorCount = 6;

            // World 3 gives Arcade with no time limit; every other world gives Action with 120 s.
            // Both keep six colors.
            if (worldId== 3) {
                this.mode = GameMode.Arcade;
            } else {
                this.mode = GameMode.Action;
                this.timeLimit = 120f;
                this.colorCount = 6;
            }


            XmlReader reader = new XmlReader();
            // Level 7 reads levels/Level7.asq. Its text goes through Effects.decode before
            // XmlReader parses it.
            String filename = "levels/Level"+(levelNumber)+".asq";
            XmlReader.Element root = reader.parse(Effects.decode(Gdx.files.internal(filename).readString()));

            // The level number comes from the file, and it overrides the argument when the
            // tutorial is chosen below.
            this.levelNumber = Integer.parseInt(root.getChildByName("Level").getText());
            this.moves = Integer.parseInt(root.getChildByName("Move").getText());
            this.rows = Integer.parseInt(root.getChildByName("Row").getText());
            this.cols = Integer.parseInt(root.getChildByName("Col").getText());

            this.star1 =  Integer.parseInt(root.getChildByName("Star1").getText());
            this.star2 =  Integer.parseInt(root.getChildByName("Star2").getText());
            this.star3 =  Integer.parseInt(root.getChildByName("Star3").getText());

            // Row elements are named Row0 up to Row(rows-1). If one is missing, getChildByName
            // gives null, getText throws, and the load stops there.
            this.layout = new String[rows][cols];
            for (int i=0; i< rows; i++) {
                XmlReader.Element boardRow = root.getChildByName("Row"+i);
                // The -1 limit keeps trailing empty fields. Each row's length comes from the file,
                // not Col, and BoardModel reads three characters per cell for the first cols
                // entries.
                layout[i] = boardRow.getText().split(",", -1);
            }

            // These are reset on every call, so values from an earlier level do not carry over.
            this.hintIndex = 0;
            this.hasTutorial = false;
            this.enabled = true;
            this.speedFactor = 0.55f;
            this.locked = false;

            // Clearing first stops tutorials from an earlier load from piling up.
            this.tutorialText.clear();
            this.tutorialTargets.clear();

            // Only levels 1, 2, 3, 4, 14, 20, 26 and 42 get a tutorial. Each has one message and
            // one target cell, and some also change speedFactor from its 0.55 default.
            if (this.levelNumber == 1) {
                this.hasTutorial = true;
                this.speedFactor = 0.5f;

                ArrayList<String> lines = new ArrayList<String>();
                lines.add("Shoot the Monster in Bubbles,");
                lines.add("and rescue the Pumpkin to win");
                this.tutorialText.add(lines);
                this.tutorialTargets.add(new GridPosition(4, 0));

            }else if (this.levelNumber == 2) {
                this.hasTutorial = true;

                ArrayList<String> lines = new ArrayList<String>();
                lines.add("Tap the waiting bubbles");
                lines.add("to swap each other");
                this.tutorialText.add(lines);
                // (-1, -1) lies outside any board, so this tutorial has no target cell.
                this.tutorialTargets.add(new GridPosition(-1, -1));
            }else if (this.levelNumber == 3) {
                this.hasTutorial = true;

                ArrayList<String> lines = new ArrayList<String>();
                lines.add("Shoot this coin to collect it");
                lines.add("for buying booster in shop");
                this.tutorialText.add(lines);
                this.tutorialTargets.add(new GridPosition(4, 2));
            }else if (this.levelNumber == 4) {
                this.hasTutorial = true;
                this.speedFactor = 0.42f;

                ArrayList<String> lines = new ArrayList<String>();
                lines.add("Look! The Rock from monsters!");
                lines.add("Let use Boom to destroy it!");
                this.tutorialText.add(lines);
                this.tutorialTargets.add(new GridPosition(6, 4));
            }else if (this.levelNumber == 14) {
                this.hasTutorial = true;
                this.speedFactor = 0.53f;

                ArrayList<String> lines = new ArrayList<String>();
                lines.add("Black Hole is dangerous.");
                lines.add("It will absorb your bubbles.");
                lines.add("Use Boom can help!");
                this.tutorialText.add(lines);
                this.tutorialTargets.add(new GridPosition(4, 7));
            }else if (this.levelNumber == 20) {
                this.hasTutorial = true;
                this.speedFactor = 0.46f;

                ArrayList<String> lines = new ArrayList<String>();
                lines.add("Don't set bubble around Zombie");
                lines.add("It will decrease your moves.");
                lines.add("Use Boom to destroy it!");
                this.tutorialText.add(lines);
                this.tutorialTargets.add(new GridPosition(4, 10));
            }else if (this.levelNumber == 26) {
                this.hasTutorial = true;
                this.speedFactor = 0.46f;

                ArrayList<String> lines = new ArrayList<String>();
                lines.add("Shoot the Witchcraft Thunder");
                lines.add("directly to destroy the Rocks");
                this.tutorialText.add(lines);
                this.tutorialTargets.add(new GridPosition(8, 12));
            }else if (this.levelNumber == 42) {
                this.hasTutorial = true;

                ArrayList<String> lines = new ArrayList<String>();
                lines.add("The Boom can not destroy");
                lines.add("the super Lava Rock!");
                this.tutorialText.add(lines);
                this.tutorialTargets.add(new GridPosition(1, 13));
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int counter =  0;

    /**
     * toIndex, not ordinal(), gives the stored index: Arcade is declared second but maps to 3, and
     * Challenge maps to 1. A null mode throws in the switch.
     */
    public enum GameMode {Action, Arcade,Challenge, Puzzle;
        public static int toIndex(GameMode mode) {
            switch (mode) {
                case Action:
                    return 0;
                case Challenge:
                    return 1;
                case Puzzle:
                    return 2;
                case Arcade:
                    return 3;
                default:
                    return 0;
            }
        }
    }

}

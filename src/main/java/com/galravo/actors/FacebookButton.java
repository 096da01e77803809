/*
 * A button that logs in when the game reports no login, and otherwise logs out and shows the
 * enabled icon again. After login, onLoggedIn changes the icon (or hides the button when there is
 * no disabled icon) and asks for the player's remote scores. onScoresLoaded merges them with the
 * level scores kept in preferences, marks levels active, calls the completion callback and submits
 * levels where the local score is better or the board has none.
 */
package com.galravo.actors;

import com.galravo.core.ScreenManager;
import com.galravo.events.GameListener;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;

public class FacebookButton extends ActionButton implements GameListener.BoardListener {

    private TextureRegion icon, disabledIcon;
    private GameListener.CompletionListener callback = null;

    public FacebookButton(TextureRegion enabledIcon, TextureRegion disabledIcon,
                          GameListener.CompletionListener callback) {
        super(enabledIcon); this.disabledIcon = disabledIcon;
        this.icon = enabledIcon; this.callback = callback;

        setAction(Actions.run(
                new Runnable() {
                    @Override
                    public void run() {
                        // If not logged in, login, else logout
                        if(!ScreenManager.getInstance().getGame().isLoggedIn()) {
                            // The button passes itself as the listener, so onLoggedIn runs when
                            // login finishes.
                            ScreenManager.getInstance().getGame().login(FacebookButton.this);
                        }else {
                            ScreenManager.getInstance().getGame().logout();
                            setIcon(icon);
                        }
                    }
                }
        ));
    }

    @Override
    public void onLoggedIn() {
        if(ScreenManager.getInstance().getGame().isLoggedIn()) {
            if(disabledIcon != null) setIcon(disabledIcon);
            else setVisible(false);

            // The scores arrive in onScoresLoaded.
            ScreenManager.getInstance().getGame().loadScores(this);
        }
    }

    @Override
    public void onScoresLoaded(ArrayList<ArrayList<Integer>> boards) {
        // The loop covers game mode 3 only, taking boards.get(0) as the score list, where index
        // level - 1 holds that level's score.
        for(int gameMode = 3; gameMode <= 3; gameMode++) {
            ArrayList<Integer> awardLevels = new ArrayList<Integer>();
            ArrayList<Integer> scores = boards.get(0);
            int maxLevels = 0, updatedLevels = 1;

            if(gameMode == 0 || gameMode == 1){
                if(scores.get(0) < GameApp.prefs.getInteger(gameMode + "_Score", 0))
                    ScreenManager.getInstance().getGame().submitScore(
                            GameApp.prefs.getInteger(gameMode + "_Score", 0),
                            GameApp.prefs.getInteger(gameMode + "_Star", 0),
                            gameMode, null
                    );
                continue;
            }

            if(gameMode == 3) maxLevels = 112;
            else maxLevels = 80;

            // Adjust all maps to acceptable values
            for (int level = 1; level <= maxLevels; level++) {
                // A level is on the board when the list reaches it and its score is above 0; with
                // scores [500, 0, 300], levels 1 and 3 are on it and level 2 is not.
                if(scores.size() >= level && scores.get(level-1) > 0) {
                    // Local wins only for an active level whose stored score is strictly higher;
                    // on a tie the remote value is written, which is the same number.
                    if(GameApp.prefs.getBoolean(gameMode + "_Active" + level, false) &&
                            GameApp.prefs.getInteger(gameMode + "_Score" + level, 0) > scores.get(level-1)) {
                        // I scored better locally, award points
                        awardLevels.add(level);
                    } else {
                        // FB scored better, load it locally
                        GameApp.prefs.putInteger(gameMode + "_Score" + level, scores.get(level-1));
                    }
                    // updatedLevels ends one past the highest level with a remote score; in the
                    // example it becomes 4, so levels 1 to 4 are marked active below. Starting at
                    // 1 keeps level 1 active even with an empty board.
                    updatedLevels = level+1;
                } else if(GameApp.prefs.getBoolean(gameMode + "_Active" + level, false)) {
                    // I have this level and FB doesn't, award me
                    awardLevels.add(level);
                }
            }

            // The callback runs before the active flags are written and flushed.
            if(callback != null) callback.onComplete();
            for (int level = 1; level <= updatedLevels; level++)
                GameApp.prefs.putBoolean(gameMode + "_Active" + level, true);

            GameApp.prefs.flush();

            // Award points
            for(int i = 0; i < awardLevels.size(); i++) {
                // The score read here is the local one, since levels in awardLevels were not
                // overwritten above.
                ScreenManager.getInstance().getGame().submitLevelScore(
                        GameApp.prefs.getInteger(gameMode + "_Score" + awardLevels.get(i), 0),
                        awardLevels.get(i), false,
                        GameApp.prefs.getInteger(gameMode + "_Star" + awardLevels.get(i), 0),
                        gameMode, null
                );
            }
        }
    }

}

/*
 * Builds the level-complete screen and records the result. When buildContent runs, it reads the
 * finished level and score from the game and grades the score into 1–3 stars against the level
 * thresholds. It writes the best score, coin total, fail counter, star record and, for game type
 * 3, the next level's unlock flag to prefs, then reports to the platform game object. It then lays
 * out the buttons and the score panel. Nothing counts until activate sets the phase; act then
 * raises the shown score each frame and, once it reaches the real score, launches star and coin
 * animations. Two seconds later it shows one of three follow-ups: a rating dialog, a tooltip or
 * the share prompt.
 */
package com.galravo.dialog;

import com.galravo.actors.ActionButton;
import com.galravo.actors.LabelActor;
import com.galravo.actors.RegionActor;
import com.galravo.actors.ScorePanel;
import com.galravo.actors.TextureActor;
import com.galravo.core.ScreenManager;
import com.galravo.core.SoundManager;
import com.galravo.events.GameListener;
import com.galravo.events.LevelData;
import com.galravo.utils.Effects;
import com.galravo.utils.Initializer.AssetLoader;
import com.galravo.utils.Initializer.ButtonAtlas;
import com.galravo.utils.Initializer.ChefAssets;
import com.galravo.utils.Initializer.MenuAtlas;
import static com.galravo.monsterbubble.GameApp.assets;
import static com.galravo.monsterbubble.GameApp.prefs;
import com.galravo.play.GameBase;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;

public class WinDialog extends BaseDialog implements GameListener.RefreshListener {

    /**
     * Source of the level data, score, shot count and screen size; also restarted by the retry and
     * next buttons.
     */
    private GameBase game;

    private ActionButton shareButton;
    private ScorePanel scorePanel;

    /**
     * Reward tag beside the share button; set to null once its coin has been granted.
     */
    private RegionActor coinTag;
    /**
     * Target point that flying coins travel to; it is the same actor as the coin background.
     */
    private RegionActor coinIcon;
    private LabelActor coinLabel;
    /**
     * In-memory coin count, which starts at the saved value and rises as each coin animation is
     * queued, and is shown when the animation lands.
     */
    private int coins;

    private boolean newRecord = false;

    private LevelData levelInfo;
    private int gameType;
    /**
     * Score currently shown by the counter, raised toward score by act.
     */
    private int displayedScore;
    private int score;
    private int bestScore;
    private int stars;

    /**
     * Null until activate runs, so act skips the count-up until then.
     */
    private phaseEnum phase;
    private enum phaseEnum {IncreasePoint, Active}
    private LabelActor currentScoreLabel;
    /**
     * Built only on level 1; null when absent or after a touch dismissed it.
     */
    private Group tooltip;

    public WinDialog(GameBase game) {
        this.game = game;
    }

    @Override
    protected void buildContent() {
        super.buildContent();

        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Win);
        ScreenManager.getInstance().getGame().trackScreen("Dialog_WinDlg");

        levelInfo = this.game.getLevel();
        // gameType is the numeric mode index that prefixes every prefs key here, e.g. "2_Coin".
        gameType = LevelData.GameMode.toIndex(levelInfo.mode);

        // Vertical offset: with game.getHeight() at 1140, content sits at (1140 - 960) * 2 / 3 = 120.
        content.setPosition(0, (game.getHeight() - 960) * 2 / 3f);

        RegionActor halo = new RegionActor(ButtonAtlas.getRegion("halo"));
        halo.setPosition(0, 494);
        content.addActor(halo);

        //COIN
        float y = game.getHeight() - 10 - content.getY();
        {
            // Read before the stars are added, so the label first shows the old total and climbs
            // as star coins land.
            coins = prefs.getInteger(gameType + "_Coin", 0);
            RegionActor coinBg = new RegionActor(AssetLoader.getRegion("coin_bg"));
            coinBg.setPosition(15, y - 40);

            if (levelInfo.mode == LevelData.GameMode.Arcade) {
                content.addActor(coinBg);
            }

            // The coin background acts as the landing point even outside Arcade mode, where it is
            // not on the stage, so spawnCoin still has coordinates.
            coinIcon = coinBg;

            BitmapFont font = assets.get("fonts/play_score.fnt", BitmapFont.class);
            coinLabel = new LabelActor("" + coins, font);
            coinLabel.setPosition(75, y - 21);

            if (levelInfo.mode == LevelData.GameMode.Arcade) {
                content.addActor(coinLabel);
            }
        }

        //CHEF
        {
            RegionActor chef = new RegionActor(ChefAssets.getRegion("chef_win"));
            chef.setPosition((640 - chef.getWidth()) / 2, 755);
            content.addActor(chef);
        }

        //MISSION
        {
            RegionActor dialogBg = new RegionActor(ButtonAtlas.getRegion("dialog_bg"));
            dialogBg.setPosition(61, 301);
            content.addActor(dialogBg);

            RegionActor titleBg = new RegionActor(ButtonAtlas.getRegion("title_star_bg"));
            titleBg.setPosition(43, 645);
            content.addActor(titleBg);

            //TEXT
            if (levelInfo.mode == LevelData.GameMode.Arcade) {
                LabelActor title = new LabelActor("LEVEL " + levelInfo.levelNumber,
                        assets.get("fonts/win_level.fnt", BitmapFont.class),
                        LabelActor.Alignment.Center);
                title.setPosition(640 / 2, 704);
                content.addActor(title);
            } else {
                RegionActor txt = new RegionActor(ButtonAtlas.getRegion("txt_action"));
                txt.setPosition(640 / 2 - txt.getWidth() / 2, 690);
                content.addActor(txt);
            }
        }

        //SCORES
        {
            bestScore = 0;
            score = game.getScore();
            // The stored best is read before it is overwritten, so bestScore keeps the previous
            // record for the labels, the high-score badge and the record check below.
            bestScore = prefs.getInteger(gameType + "_Score" + levelInfo.levelNumber, 0);
            if (score > bestScore) {
                prefs.putInteger(gameType + "_Score" + levelInfo.levelNumber, score);
                prefs.flush();
            }

            //CALCULATE STARS
            if (score >= levelInfo.star3) {
                stars = 3;
            } else if (score >= levelInfo.star2) {
                stars = 2;
            } else {
                stars = 1;
            }

            // A new record also needs an earlier best above 0 and a margin over the three-star
            // line: with star3 = 2000, the score must exceed 2180.
            if (stars >= 3 && bestScore > 0 && score > bestScore) {
                if (score > levelInfo.star3 * 1.09) {
                    newRecord = true;
                }
            }

            //COIN
            prefs.putInteger(gameType + "_Coin", coins + stars);

            // The fail count is read for reporting and then reset to 0 for the next attempt at
            // this level.
            int fails = prefs.getInteger(gameType + "_Fail" + levelInfo.levelNumber, 0);
            prefs.putInteger(gameType + "_Fail" + levelInfo.levelNumber, 0);
            ScreenManager.getInstance().getGame().trackLevelComplete(levelInfo.levelNumber, this.game.getShotCount(), score, fails, gameType);

            //unlock next level
            boolean newFBStage = false;
            if (gameType == 3) {
                // The next level is unlocked only if it was not already, and only then is
                // newFBStage true for the submission.
                if (!prefs.getBoolean(gameType + "_Active" + (levelInfo.levelNumber + 1))) {
                    prefs.putBoolean(gameType + "_Active" + (levelInfo.levelNumber + 1), true);
                    newFBStage = true;
                }

                if (prefs.getInteger(gameType + "_Star" + levelInfo.levelNumber) < stars) {
                    prefs.putInteger(gameType + "_Star" + levelInfo.levelNumber, stars);
                }
            } else {
                if (prefs.getInteger(gameType + "_Star") < stars) {
                    prefs.putInteger(gameType + "_Star", stars);
                }
            }

            int totalStars = 0;
            // Sums the per-level star records for levels 1 to 112; missing keys count as 0.
            for (int i = 1; i <= 112; i++) {
                totalStars += prefs.getInteger(gameType + "_Star" + i, 0);
            }
            ScreenManager.getInstance().getGame().submitTotalStars(totalStars, gameType);

            //UPDATE SCORE
            if (ScreenManager.getInstance().getGame().isLoggedIn()) {
                if (gameType == 3) {
                    // This dialog is passed as the refresh listener, so onRefresh reloads the
                    // panel's leaderboard.
                    ScreenManager.getInstance().getGame().submitLevelScore(score, levelInfo.levelNumber, newFBStage, stars, gameType, this);
                } else {
                    ScreenManager.getInstance().getGame().submitScore(score, stars, gameType, this);
                }
            }

            ScreenManager.getInstance().getGame().updateLevelProgress(levelInfo.levelNumber, gameType);
            ScreenManager.getInstance().getGame().saveProgress();
            // One flush covers the coin, fail, unlock and star writes made above.
            prefs.flush();

            addScoreLabels();
        }

        {
            ActionButton btnHome = new ActionButton(ButtonAtlas.getRegion("btn_home_win"));
            btnHome.setPosition(85, 241);
            content.addActor(btnHome);
            btnHome.setAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    runExitAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            remove();
                            ScreenManager.getInstance().getGame().trackEvent("WinDlg", levelInfo.mode + "_Home");
                            ScreenManager.getInstance().show(ScreenManager.ScreenId.MAIN);
                            // MathUtils.random(2) returns 0, 1 or 2, so an interstitial follows
                            // about one home exit in three.
                            if (MathUtils.random(2) == 1) {
                                ScreenManager.getInstance().getGame().showInterstitial(4);
                            }
                        }
                    }));
                }
            }));

            ActionButton btnRetry = new ActionButton(ButtonAtlas.getRegion("btn_retry_win"));
            btnRetry.setPosition(196, 241);
            content.addActor(btnRetry);
            btnRetry.setAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    runExitAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            remove();
                            ScreenManager.getInstance().getGame().trackEvent("WinDlg", levelInfo.mode + "_Retry");
                            game.start();
                            ScreenManager.getInstance().getGame().showInterstitial(LevelData.GameMode.toIndex(levelInfo.mode));
                        }
                    }));
                }
            }));
            // For game type 0 the retry button moves to x = 252.
            if (gameType == 0) {
                btnRetry.setPosition(252, 241);
            }

            shareButton = new ActionButton(ButtonAtlas.getRegion("btn_share_win"));
            shareButton.setPosition(420, 241);
            content.addActor(shareButton);
            // Unlike the other buttons, sharing does not go through runExitAction, so the dialog
            // stays open.
            shareButton.setAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (gameType == 0 || gameType == 1) {
                        ScreenManager.getInstance().getGame().shareScore(score, stars, gameType);
                    } else {
                        ScreenManager.getInstance().getGame().shareLevelScore(score, gameType, levelInfo.levelNumber, stars);
                    }

                    // coinTag is nulled after the first reward, so a second share in the same
                    // dialog grants no extra coin.
                    if (levelInfo.mode == LevelData.GameMode.Arcade && coinTag != null) {
                        // The bonus coin is saved and flushed at once; the on-screen count rises
                        // only when the spawned coin lands.
                        prefs.putInteger(gameType + "_Coin", prefs.getInteger(gameType + "_Coin", 0) + 1);
                        prefs.flush();
                        coins++;
                        spawnCoin(coinTag.getX() - 20, coinTag.getY() - 20);

                        coinTag.remove();
                        coinTag = null;
                    }

                    ScreenManager.getInstance().getGame().trackEvent("WinDlg", levelInfo.mode + "_SharedFB");
                }
            }));

            if (levelInfo.levelNumber == 1) {
                ArrayList<String> lines = new ArrayList<String>();
                lines.add("Get 1 FREE coin when");
                lines.add("sharing your score to FB!");
                // The tooltip is only built here; it is attached later by the delayed action in
                // act(), if no rating dialog takes precedence.
                showTip(200, shareButton.getY() + 100, lines);
            }

            // No next button after level 112, which matches the 112-level range summed for total
            // stars.
            if (levelInfo.mode == LevelData.GameMode.Arcade && levelInfo.levelNumber < 112) {
                ActionButton btnNext = new ActionButton(ButtonAtlas.getRegion("btn_next"));
                btnNext.setPosition(309, 241);
                content.addActor(btnNext);
                btnNext.setAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        runExitAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                remove();

                                // The next level number is saved and flushed before game.start()
                                // is called.
                                prefs.putInteger(LevelData.GameMode.toIndex(levelInfo.mode) +
                                        "_CurrentLevel", levelInfo.levelNumber + 1);
                                prefs.flush();

                                game.start();

                                ScreenManager.getInstance().getGame().showInterstitial(LevelData.GameMode.toIndex(levelInfo.mode));
                                ScreenManager.getInstance().getGame().trackEvent("WinDlg", levelInfo.mode + "_NextLevel");
                            }
                        }));
                    }
                }));
            }

            int panelLevel = levelInfo.levelNumber;
            if (gameType == 0) {
                panelLevel = 1;
            }

            scorePanel = new ScorePanel(gameType, panelLevel);
            // The panel spans the full game width even though the content uses a 640-wide layout:
            // with a width of 800, x = -80.
            scorePanel.setPosition(-(game.getWidth() - 640) / 2, 100);
            scorePanel.setSize(game.getWidth(), 162);
            content.addActor(scorePanel);
            scorePanel.build(true, new GameListener.CompletionListener() {
                @Override
                public void onComplete() {
                    // The "PlusFBLogin" flag makes the 20-coin bonus a one-time grant across all
                    // sessions.
                    if (levelInfo.mode == LevelData.GameMode.Arcade && !prefs.getBoolean("PlusFBLogin", false)) {
                        prefs.putBoolean("PlusFBLogin", true);
                        prefs.putInteger(gameType + "_Coin", prefs.getInteger(gameType + "_Coin", 0) + 20);
                        prefs.flush();
                        coins += 20;
                        spawnCoin(430, 60);
                    }
                }
            });

            // Created after the share action is set, but that action reads coinTag only when
            // clicked, so it sees this actor. Outside Arcade mode it is never added to the stage.
            coinTag = new RegionActor(ButtonAtlas.getRegion("tag_coin"));
            coinTag.setPosition(shareButton.getX() + 89, shareButton.getY() - 6);

            if (levelInfo.mode == LevelData.GameMode.Arcade) {
                content.addActor(coinTag);
            }
        }

        {
            //CANCEL TOOLTIP
            addCaptureListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Any touch on the dialog removes the tooltip. A touch before the delayed
                    // action in act fires also stops the tooltip from ever being shown, since that
                    // action checks for null.
                    if (tooltip != null) {
                        tooltip.remove();
                        tooltip = null;
                    }
                    return true;
                }
            });
        }

            ActionButton btnAchieve = new ActionButton(MenuAtlas.getRegion("btn_achieve"));
            // y is 10 below game.getHeight(), expressed relative to content's offset; buttonY places these
            // buttons just under that line.
            float buttonY = y - btnAchieve.getHeight() - 4;
            btnAchieve.setPosition(shareButton.getX() + shareButton.getWidth() / 4, buttonY);
            content.addActor(btnAchieve);
            btnAchieve.setAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // random(6) returns 0 to 6, so an interstitial shows on about one click in
                    // seven.
                    if (MathUtils.random(6) == 1) {
                        ScreenManager.getInstance().getGame().showInterstitial(LevelData.GameMode.toIndex(levelInfo.mode));
                    }
                    ScreenManager.getInstance().getGame().trackEvent("MainStage", "Achievement");
                    ScreenManager.getInstance().getGame().showAchievements();
                }
            }));

            ActionButton btnLeaderboard = new ActionButton(MenuAtlas.getRegion("btn_leaderboard"));
            // Placed to the right of the achievements button with a 4-pixel gap.
            btnLeaderboard.setPosition(btnAchieve.getX() + btnLeaderboard.getWidth() + 4, buttonY);
            content.addActor(btnLeaderboard);
            btnLeaderboard.setAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (MathUtils.random(6) == 1) {
                        ScreenManager.getInstance().getGame().showInterstitial(LevelData.GameMode.toIndex(levelInfo.mode));
                    }
                    ScreenManager.getInstance().getGame().trackEvent("MainStage", "Leaderboard");
                    ScreenManager.getInstance().getGame().showLeaderboards();
                }
            }));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (phase == phaseEnum.IncreasePoint) {
            // Each frame closes 10% of the remaining gap, at least 5: for score 1000 from 0 the
            // shown values go 100, 190, 271, and so on. The last steps are 5 until the value snaps
            // to the score.
            int step = (int) ((score - displayedScore) * 0.1);
            if (step < 5) {
                step = 5;
            }

            // If the next step would reach or pass the score, the value snaps to it and the phase
            // becomes Active, so this block runs once.
            if (displayedScore + step < score) {
                displayedScore += step;
            } else {
                displayedScore = score;
                phase = phaseEnum.Active;

                // Compared with the previous best read in buildContent; game type 1 never shows
                // the badge.
                if (gameType != 1 && score > bestScore) {
                    TextureActor newScore = new TextureActor(ButtonAtlas.getRegion("new_high_score"));
                    float w = newScore.getWidth();
                    float h = newScore.getHeight();
                    newScore.setPosition(471, 611);
                    newScore.setSize(w * 4, h * 4);
                    newScore.setColor(1, 1, 1, 0);
                    content.addActor(newScore);

                    // The badge starts at 4 times its size and fully transparent. After 2.5 s it
                    // fades in and bounces down to its natural size.
                    newScore.addAction(Actions.sequence(Actions.delay(2.5f), Actions.alpha(1, 0.2f), Actions.sizeTo(w, h, 0.5f, Interpolation.bounceOut), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                        }
                    })));
                }

                //STARS
                if (stars >= 1) {
                    // Star delays of 0, 0.8 and 1.6 s stagger the three slots; slots not earned
                    // get a grey star with the same timing.
                    addStar(132, 551, 0, 0);
                }

                if (stars >= 2) {
                    addStar(262, 559, 0.8f, 0);
                } else {
                    addGreyStar(262, 559, 0.8f, 0);
                }

                if (stars >= 3) {
                    addStar(390, 551, 1.6f, 0);
                } else {
                    addGreyStar(390, 551, 1.6f, 0);
                }

                // Two seconds after the count-up ends, at most one follow-up appears, in the order
                // rating, tooltip, share prompt. The share prompt is skipped while a tooltip
                // exists.
                addAction(Actions.sequence(Actions.delay(2), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // ask for a rating once a day has passed since the first launch, unless declined
                        if (!prefs.getBoolean("dontshowagain") && System.currentTimeMillis()
                                >= prefs.getLong("date_firstlaunch", 0L)
                                + 86400000L) {
                            showRateDialog();
                        }
                        else if (tooltip != null) {
                            content.addActor(tooltip);
                            shareButton.toFront();
                            coinTag.toFront();
                        } else if (newRecord) {
                            showShareDialog(score, levelInfo.levelNumber);
                        }
                    }
                })));
            }

            // Runs every frame of the count-up, including the final frame that snaps to the score.
            currentScoreLabel.setText("" + displayedScore);
        }
    }

    /**
     * Creates the label that act updates, so this must run before activate starts the count-up.
     */
    private void addScoreLabels() {
        {
            RegionActor txt = new RegionActor(ButtonAtlas.getRegion("txt_best_score"));
            txt.setPosition(187, 496);
            content.addActor(txt);
        }

        {
            LabelActor label = new LabelActor("" + bestScore,
                    assets.get("fonts/win_score.fnt", BitmapFont.class),
                    LabelActor.Alignment.Center);
            // Centred at the middle of the 640-wide layout and shows the previous best, not the
            // score just made.
            label.setPosition(640 / 2, 462);
            content.addActor(label);
        }

        {
            RegionActor txt = new RegionActor(ButtonAtlas.getRegion("txt_current_score"));
            txt.setPosition(147, 397);
            content.addActor(txt);
        }

        {
            currentScoreLabel = new LabelActor("0", assets.get("fonts/win_score.fnt", BitmapFont.class),
                    LabelActor.Alignment.Center);
            currentScoreLabel.setPosition(640 / 2, 365);
            content.addActor(currentScoreLabel);
        }
    }

    /**
     * Each star starts invisible at 4 times its size, waits its delay, fades in and bounces down
     * to normal. In Arcade mode it then adds one coin and launches a coin from near the star.
     */
    private void addStar(final float x, final float y, final float delay, float rotation) {
        TextureActor star = new TextureActor(ButtonAtlas.getRegion("win_star_active"));
        star.setOrigin(star.getWidth() / 2, star.getHeight() / 2);
        star.rotateBy(rotation);
        star.setPosition(x, y);
        star.setColor(1, 1, 1, 0);
        float w = star.getWidth();
        float h = star.getHeight();
        star.setSize(w * 4, h * 4);
        content.addActor(star);

        star.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1, 0.1f), Actions.sizeTo(w, h, 0.5f, Interpolation.bounceOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (levelInfo.mode == LevelData.GameMode
                                .Arcade) {
                            coins++;
                            // The coin count rises here, one per earned star, matching the stars
                            // already added to the saved total in buildContent.
                            spawnCoin(x + 20, y + 20);
                        }
                    }
                })));
    }

    /**
     * Grey stars only fade in after their delay: no size animation and no coin.
     */
    private void addGreyStar(final float x, final float y, final float delay, float rotation) {
        TextureActor star = new TextureActor(ButtonAtlas.getRegion("win_star_grey"));
        star.setOrigin(star.getWidth() / 2, star.getHeight() / 2);
        star.rotateBy(rotation);
        star.setPosition(x, y);
        star.setColor(1, 1, 1, 0);
        content.addActor(star);

        star.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1, 0.2f)));
    }

    /**
     * The coin fades in, flies to the coin icon in 0.5 s and fades out. Only then does the label
     * show the current count and the coin sound play, so the number changes as each coin lands.
     */
    private void spawnCoin(float x, float y) {
        final RegionActor coin = new RegionActor(AssetLoader.getRegion("coin"));
        coin.setPosition(x, y);
        coin.setColor(1, 1, 1, 0);
        content.addActor(coin);

        coin.addAction(Actions.sequence(Actions.alpha(1, 0.1f), Actions.moveTo(coinIcon.getX(), coinIcon.getY(), 0.5f),
                Actions.alpha(0, 0.1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        coin.remove();
                        coinLabel.setText("" + coins);
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);
                    }
                })));
    }

    private void showTip(float x, float y, ArrayList<String> lines) {
        // The tooltip is created transparent and not attached. The fade-in queued below plays once
        // act adds it to the content.
        tooltip = Effects.createPopup(x, y, lines);
        tooltip.setColor(1, 1, 1, 0);

        tooltip.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.2f)));
    }

    private void showShareDialog(int score, int levelNumber) {
        // The share prompt is added as a child of this dialog, so it appears above the results.
        addActor(new TellItDialog(score, levelNumber));
    }

    private void showRateDialog() {
        addActor(new RateDialog(new GameListener.CompletionListener() {
            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    public void onRefresh() {
        // Called back by the score submission made in buildContent, when the player is logged in.
        scorePanel.loadLeaderboard();
    }

    @Override
    protected void activate() {
        // Starts the score count-up in act(); until this runs, displayedScore stays at 0.
        phase = phaseEnum.IncreasePoint;
    }
}

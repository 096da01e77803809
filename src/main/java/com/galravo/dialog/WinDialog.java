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
import com.galravo.monsterbubble.GameApp.AssetManagerHolder;
import com.galravo.monsterbubble.GameApp.Prefs;
import com.galravo.play.GameBase;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;

/**
 * Win screen. It stores score, stars, coins and progress when built, then counts the score up once
 * activated. It also acts as the refresh listener handed to the score submit calls.
 */
public class WinDialog extends BaseDialog implements GameListener.RefreshListener {

    private GameBase game;

    private ActionButton shareButton;
    private ScorePanel starBar;

    private RegionActor flyingCoin;
    private RegionActor coinIcon;
    private LabelActor coinLabel;
    private int coins;

    private boolean newRecord = false;

    private LevelData levelInfo;
    private int gameType;
    private int displayedScore;
    private int score;
    private int bestScore;
    private int stars;

    private phaseEnum phase;
    private LabelActor currentScoreLabel;
    private Group tooltip;

    public WinDialog(GameBase game) {
        this.game = game;
    }

    @Override
    protected void buildContent() {
        super.buildContent();

        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Win);
        ScreenManager.getInstance().getGame().trackScreen("Dialog_WinDlg");

        levelInfo = this.game.getLevelData();
        gameType = LevelData.GameMode.toIndex(levelInfo.mode);

        // Vertical offset: with game.I() at 1140, content sits at (1140 - 960) * 2 / 3 = 120.
        content.a_(0, (game.I() - 960) * 2 / 3f);

        RegionActor halo = new RegionActor(ButtonAtlas.a("halo"));
        halo.a_(0, 494);
        content.c(halo);

        //COIN
        float y = game.I() - 10 - content.v();
        {
            coins = Prefs.b(gameType + "_Coin", 0);
            RegionActor coinBg = new RegionActor(AssetLoader.a("coin_bg"));
            coinBg.a_(15, y - 40);

            if (levelInfo.mode == LevelData.GameMode.Arcade) {
                content.c(coinBg);
            }

            // coinBg is kept as the coin target in every mode, so spawnCoin can read its
            // coordinates even when it was never added outside Arcade.
            coinIcon = coinBg;

            BitmapFont font = AssetManagerHolder.a("fonts/play_score.fnt", BitmapFont.class);
            coinLabel = new LabelActor("" + coins, font);
            coinLabel.a_(75, y - 21);

            if (levelInfo.mode == LevelData.GameMode.Arcade) {
                content.c(coinLabel);
            }
        }

        //CHEF
        {
            RegionActor chef = new RegionActor(ChefAssets.a("chef_win"));
            chef.a_((640 - chef.w()) / 2, 755);
            content.c(chef);
        }

        //MISSION
        {
            RegionActor dialogBg = new RegionActor(ButtonAtlas.a("dialog_bg"));
            dialogBg.a_(61, 301);
            content.c(dialogBg);

            RegionActor titleBg = new RegionActor(ButtonAtlas.a("title_star_bg"));
            titleBg.a_(43, 645);
            content.c(titleBg);

            //TEXT
            if (levelInfo.mode == LevelData.GameMode.Arcade) {
                LabelActor title = new LabelActor("LEVEL " + levelInfo.levelNumber,
                        AssetManagerHolder.a("fonts/win_level.fnt", BitmapFont.class),
                        LabelActor.Alignment.Center);
                title.a_(640 / 2, 704);
                content.c(title);
            } else {
                RegionActor txt = new RegionActor(ButtonAtlas.a("txt_action"));
                txt.a_(640 / 2 - txt.w() / 2, 690);
                content.c(txt);
            }
        }

        //SCORES
        {
            bestScore = 0;
            score = game.getScore();
            // bestScore is read before the new score may be written, so it keeps the previous
            // best. Later "score > bestScore" checks depend on this.
            bestScore = Prefs.b(gameType + "_Score" + levelInfo.levelNumber, 0);
            if (score > bestScore) {
                Prefs.a(gameType + "_Score" + levelInfo.levelNumber, score);
                Prefs.a();
            }

            //CALCULATE STARS
            if (score >= levelInfo.star3) {
                // Thresholds are inclusive and a win never yields fewer than 1 star.
                stars = 3;
            } else if (score >= levelInfo.star2) {
                stars = 2;
            } else {
                stars = 1;
            }

            // A record needs 3 stars and a previous best above 0, so a first clear never counts.
            // It must also beat star3 by more than 9%: with star3 at 10000 the score must exceed
            // 10900.
            if (stars >= 3 && bestScore > 0 && score > bestScore) {
                if (score > levelInfo.star3 * 1.09) {
                    newRecord = true;
                }
            }

            //COIN
            Prefs.a(gameType + "_Coin", coins + stars);

            // The stored coin balance above already includes this win's stars. In Arcade the coins
            // field catches up one by one as each active star's animation ends.
            int fails = Prefs.b(gameType + "_Fail" + levelInfo.levelNumber, 0);
            // The fail count is read before being reset to 0 so the tracked value is the count
            // from before this win.
            Prefs.a(gameType + "_Fail" + levelInfo.levelNumber, 0);
            ScreenManager.getInstance().getGame().trackLevelComplete(levelInfo.levelNumber, this.game.getShotCount(), score, fails, gameType);

            //unlock next level
            boolean newFBStage = false;
            // Only gameType 3 keeps per-level unlock and star keys. newFBStage is true only when
            // the next level's _Active key was not set before.
            if (gameType == 3) {
                if (!Prefs.a(gameType + "_Active" + (levelInfo.levelNumber + 1))) {
                    Prefs.a(gameType + "_Active" + (levelInfo.levelNumber + 1), true);
                    newFBStage = true;
                }

                // Per-level stars keep their maximum; a worse replay never lowers them.
                if (Prefs.b(gameType + "_Star" + levelInfo.levelNumber) < stars) {
                    Prefs.a(gameType + "_Star" + levelInfo.levelNumber, stars);
                }
            } else {
                if (Prefs.b(gameType + "_Star") < stars) {
                    Prefs.a(gameType + "_Star", stars);
                }
            }

            int totalStars = 0;
            // Sums the per-level star keys for levels 1 to 112, with a missing key counting as 0.
            for (int i = 1; i <= 112; i++) {
                totalStars += Prefs.b(gameType + "_Star" + i, 0);
            }
            ScreenManager.getInstance().getGame().submitTotalStars(totalStars, gameType);

            //UPDATE SCORE
            if (ScreenManager.getInstance().getGame().isLoggedIn()) {
                // Scores are submitted only while logged in. This dialog is passed as the
                // listener, which lands in onRefresh.
                if (gameType == 3) {
                    ScreenManager.getInstance().getGame().submitLevelScore(score, levelInfo.levelNumber, newFBStage, stars, gameType, this);
                } else {
                    ScreenManager.getInstance().getGame().submitScore(score, stars, gameType, this);
                }
            }

            ScreenManager.getInstance().getGame().updateLevelProgress(levelInfo.levelNumber, gameType);
            ScreenManager.getInstance().getGame().saveProgress();
            Prefs.a();

            addScoreLabels();
        }

        {
            ActionButton btnHome = new ActionButton(ButtonAtlas.a("btn_home_win"));
            btnHome.a_(85, 241);
            content.c(btnHome);
            btnHome.setAction(Actions.a(new Runnable() {
                @Override
                public void run() {
                    runEntranceAction(Actions.a(new Runnable() {
                        @Override
                        public void run() {
                            i();
                            ScreenManager.getInstance().getGame().trackEvent("WinDlg", levelInfo.mode + "_Home");
                            ScreenManager.getInstance().show(ScreenManager.ScreenId.MAIN);
                            if (MathUtils.a(2) == 1) {
                                ScreenManager.getInstance().getGame().showInterstitial(4);
                            }
                        }
                    }));
                }
            }));

            ActionButton btnRetry = new ActionButton(ButtonAtlas.a("btn_retry_win"));
            btnRetry.a_(196, 241);
            content.c(btnRetry);
            btnRetry.setAction(Actions.a(new Runnable() {
                @Override
                public void run() {
                    runEntranceAction(Actions.a(new Runnable() {
                        @Override
                        public void run() {
                            i();
                            ScreenManager.getInstance().getGame().trackEvent("WinDlg", levelInfo.mode + "_Retry");
                            game.start();
                            ScreenManager.getInstance().getGame().showInterstitial(LevelData.GameMode.toIndex(levelInfo.mode));
                        }
                    }));
                }
            }));
            if (gameType == 0) {
                btnRetry.a_(252, 241);
            }

            shareButton = new ActionButton(ButtonAtlas.a("btn_share_win"));
            shareButton.a_(420, 241);
            content.c(shareButton);
            shareButton.setAction(Actions.a(new Runnable() {
                @Override
                public void run() {
                    if (gameType == 0 || gameType == 1) {
                        ScreenManager.getInstance().getGame().shareScore(score, stars, gameType);
                    } else {
                        ScreenManager.getInstance().getGame().shareLevelScore(score, gameType, levelInfo.levelNumber, stars);
                    }

                    // flyingCoin is nulled after the first reward, so a second share in the same
                    // dialog grants no extra coin.
                    if (levelInfo.mode == LevelData.GameMode.Arcade && flyingCoin != null) {
                        Prefs.a(gameType + "_Coin", Prefs.b(gameType + "_Coin", 0) + 1);
                        Prefs.a();
                        coins++;
                        spawnCoin(flyingCoin.u() - 20, flyingCoin.v() - 20);

                        flyingCoin.i();
                        flyingCoin = null;
                    }

                    ScreenManager.getInstance().getGame().trackEvent("WinDlg", levelInfo.mode + "_SharedFB");
                }
            }));

            if (levelInfo.levelNumber == 1) {
                ArrayList<String> lines = new ArrayList<String>();
                lines.add("Get 1 FREE coin when");
                lines.add("sharing your score to FB!");
                // The tooltip is only built here; it is attached later by the delayed action in
                // a(), if no rating dialog takes precedence.
                showTip(200, shareButton.v() + 100, lines);
            }

            if (levelInfo.mode == LevelData.GameMode.Arcade && levelInfo.levelNumber < 112) {
                ActionButton btnNext = new ActionButton(ButtonAtlas.a("btn_next"));
                btnNext.a_(309, 241);
                content.c(btnNext);
                btnNext.setAction(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        runEntranceAction(Actions.a(new Runnable() {
                            @Override
                            public void run() {
                                i();

                                Prefs.a(LevelData.GameMode.toIndex(levelInfo.mode) +
                                        "_CurrentLevel", levelInfo.levelNumber + 1);
                                Prefs.a();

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
                // gameType 0 always uses panel level 1 whatever the level number.
                panelLevel = 1;
            }

            starBar = new ScorePanel(gameType, panelLevel);
            starBar.a_(-(game.H() - 640) / 2, 100);
            starBar.b(game.H(), 162);
            content.c(starBar);
            starBar.build(true, new GameListener.CompletionListener() {
                @Override
                public void onComplete() {
                    // The 20-coin bonus is granted once ever, guarded by the PlusFBLogin key, and
                    // only in Arcade.
                    if (levelInfo.mode == LevelData.GameMode.Arcade && !Prefs.b("PlusFBLogin", false)) {
                        Prefs.a("PlusFBLogin", true);
                        Prefs.a(gameType + "_Coin", Prefs.b(gameType + "_Coin", 0) + 20);
                        Prefs.a();
                        coins += 20;
                        spawnCoin(430, 60);
                    }
                }
            });

            // Built in every mode but added only in Arcade; the share action grants its coin only
            // in Arcade and while this is non-null.
            flyingCoin = new RegionActor(ButtonAtlas.a("tag_coin"));
            flyingCoin.a_(shareButton.u() + 89, shareButton.v() - 6);

            if (levelInfo.mode == LevelData.GameMode.Arcade) {
                content.c(flyingCoin);
            }
        }

        {
            //CANCEL TOOLTIP
            c(new InputListener() {
                @Override
                public boolean a(InputEvent event, float x, float y, int pointer, int button) {
                    // Any touch on the dialog dismisses a pending tooltip. Returning true claims
                    // the event.
                    if (tooltip != null) {
                        tooltip.i();
                        tooltip = null;
                    }
                    return true;
                }
            });
        }

            ActionButton btnAchieve = new ActionButton(MenuAtlas.a("btn_achieve"));
            // y is 10 below game.I(), expressed relative to content's offset; y1 places these
            // buttons just under that line.
            float y1 = y - btnAchieve.x() - 4;
            btnAchieve.a_(shareButton.u() + shareButton.w() / 4, y1);
            content.c(btnAchieve);
            btnAchieve.setAction(Actions.a(new Runnable() {
                @Override
                public void run() {
                    if (MathUtils.a(6) == 1) {
                        ScreenManager.getInstance().getGame().showInterstitial(LevelData.GameMode.toIndex(levelInfo.mode));
                    }
                    ScreenManager.getInstance().getGame().trackEvent("MainStage", "Achievement");
                    ScreenManager.getInstance().getGame().showAchievements();
                }
            }));

            ActionButton btnLeaderboard = new ActionButton(MenuAtlas.a("btn_leaderboard"));
            btnLeaderboard.a_(btnAchieve.u() + btnLeaderboard.w() + 4, y1);
            content.c(btnLeaderboard);
            btnLeaderboard.setAction(Actions.a(new Runnable() {
                @Override
                public void run() {
                    if (MathUtils.a(6) == 1) {
                        ScreenManager.getInstance().getGame().showInterstitial(LevelData.GameMode.toIndex(levelInfo.mode));
                    }
                    ScreenManager.getInstance().getGame().trackEvent("MainStage", "Leaderboard");
                    ScreenManager.getInstance().getGame().showLeaderboards();
                }
            }));
    }

    @Override
    public void a(float delta) {
        super.a(delta);

        // Per-frame count-up that runs only after activate() sets the phase; phase stays null
        // before that.
        if (phase == phaseEnum.IncreasePoint) {
            // Step is 10% of what remains, never below 5. From 0 to 1000 the first step is 100.
            // Once under 50 remain, the step stays at 5 until the last step snaps exactly to
            // score.
            int delta1 = (int) ((score - displayedScore) * 0.1);
            if (delta1 < 5) {
                delta1 = 5;
            }

            if (displayedScore + delta1 < score) {
                displayedScore += delta1;
            } else {
                displayedScore = score;
                // Switching to Active makes the badge, stars and delayed prompt below run exactly
                // once.
                phase = phaseEnum.Active;

                // Compared with the previous best read before saving, so any score above a stored
                // 0 also shows the badge; gameType 1 never shows it.
                if (gameType != 1 && score > bestScore) {
                    TextureActor newScore = new TextureActor(ButtonAtlas.a("new_high_score"));
                    float w = newScore.w();
                    float h = newScore.x();
                    newScore.a_(471, 611);
                    newScore.b(w * 4, h * 4);
                    newScore.a(1, 1, 1, 0);
                    content.c(newScore);

                    newScore.a(Actions.a(Actions.b(2.5f), Actions.d(1, 0.2f), Actions.c(w, h, 0.5f, Interpolation.I), Actions.a(new Runnable() {
                        @Override
                        public void run() {
                        }
                    })));
                }

                //STARS
                if (stars >= 1) {
                    // Stars appear at delays 0, 0.8 and 1.6; the first star is always active
                    // because stars is at least 1.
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

                // Only one follow-up is shown, in this priority: rating, then tooltip, then share
                // prompt. Rating needs "dontshowagain" unset and 86400000 ms (24 hours) since
                // date_firstlaunch; a missing launch time defaults to 0, which always passes.
                a(Actions.a(Actions.b(2), Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        // ask for a rating once a day has passed since the first launch, unless declined
                        if (!Prefs.a("dontshowagain") && System.currentTimeMillis()
                                >= Prefs.b("date_firstlaunch", 0L)
                                + 86400000L) {
                            showRateDialog();
                        }
                        else if (tooltip != null) {
                            content.c(tooltip);
                            shareButton.G();
                            flyingCoin.G();
                        } else if (newRecord) {
                            showShareDialog(score, levelInfo.levelNumber);
                        }
                    }
                })));
            }

            currentScoreLabel.setText("" + displayedScore);
        }
    }

    private void addScoreLabels() {
        {
            RegionActor txt = new RegionActor(ButtonAtlas.a("txt_best_score"));
            txt.a_(187, 496);
            content.c(txt);
        }

        {
            LabelActor label = new LabelActor("" + bestScore,
                    AssetManagerHolder.a("fonts/win_score.fnt", BitmapFont.class),
                    LabelActor.Alignment.Center);
            label.a_(640 / 2, 462);
            content.c(label);
        }

        {
            RegionActor txt = new RegionActor(ButtonAtlas.a("txt_current_score"));
            txt.a_(147, 397);
            content.c(txt);
        }

        {
            currentScoreLabel = new LabelActor("0", AssetManagerHolder.a("fonts/win_score.fnt", BitmapFont.class),
                    LabelActor.Alignment.Center);
            currentScoreLabel.a_(640 / 2, 365);
            content.c(currentScoreLabel);
        }
    }

    /**
     * Coordinates are final so the completion runnable can spawn the coin 20 units up and right of
     * the star.
     */
    private void addStar(final float x, final float y, final float delay, float rotation) {
        TextureActor star = new TextureActor(ButtonAtlas.a("win_star_active"));
        star.c(star.w() / 2, star.x() / 2);
        star.k(rotation);
        star.a_(x, y);
        star.a(1, 1, 1, 0);
        float w = star.w();
        float h = star.x();
        star.b(w * 4, h * 4);
        content.c(star);

        star.a(Actions.a(Actions.b(delay), Actions.d(1, 0.1f), Actions.c(w, h, 0.5f, Interpolation.I),
                Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        if (levelInfo.mode == LevelData.GameMode
                                .Arcade) {
                            // One coin per active star, only in Arcade, matching the stars already
                            // added to the stored balance.
                            coins++;
                            spawnCoin(x + 20, y + 20);
                        }
                    }
                })));
    }

    private void addGreyStar(final float x, final float y, final float delay, float rotation) {
        TextureActor star = new TextureActor(ButtonAtlas.a("win_star_grey"));
        star.c(star.w() / 2, star.x() / 2);
        star.k(rotation);
        star.a_(x, y);
        star.a(1, 1, 1, 0);
        content.c(star);

        star.a(Actions.a(Actions.b(delay), Actions.d(1, 0.2f)));
    }

    private void spawnCoin(float x, float y) {
        final RegionActor coin = new RegionActor(AssetLoader.a("coin"));
        coin.a_(x, y);
        coin.a(1, 1, 1, 0);
        content.c(coin);

        coin.a(Actions.a(Actions.d(1, 0.1f), Actions.a(coinIcon.u(), coinIcon.v(), 0.5f),
                Actions.d(0, 0.1f), Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        coin.i();
                        // The label shows the coins field only when a coin lands, so it lags
                        // behind the stored balance while coins are in flight.
                        coinLabel.setText("" + coins);
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);
                    }
                })));
    }

    private void showTip(float x, float y, ArrayList<String> lines) {
        tooltip = Effects.createTooltip(x, y, lines);
        tooltip.a(1, 1, 1, 0);

        tooltip.a(Actions.a(Actions.a(0), Actions.d(1, 0.2f)));
    }

    private void showShareDialog(int score, int levelNumber) {
        c(new TellItDialog(score, levelNumber));
    }

    private void showRateDialog() {
        c(new RateDialog(new GameListener.CompletionListener() {
            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    public void onRefresh() {
        starBar.loginFacebook();
    }

    @Override
    protected void activate() {
        // Starts the score count-up in a(); until this runs, displayedScore stays at 0.
        phase = phaseEnum.IncreasePoint;
    }
}

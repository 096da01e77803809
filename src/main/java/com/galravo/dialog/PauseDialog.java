package com.galravo.dialog;

import com.galravo.actors.ActionButton;
import com.galravo.actors.MusicButton;
import com.galravo.actors.RegionActor;
import com.galravo.actors.SoundButton;
import com.galravo.core.ScreenManager;
import com.galravo.events.LevelData;
import com.galravo.utils.assets.ButtonAtlas;
import com.galravo.utils.assets.ChefAssets;
import com.galravo.monsterbubble.GameApp;
import com.galravo.play.GameBase;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Pause menu with continue, replay and home buttons plus sound and music toggles. Every button
 * acts only after the hide effect finishes.
 */
public class PauseDialog extends BaseDialog {
    private GameBase listener;

    public PauseDialog(GameBase listener) {
        this.listener = listener;
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        // Dialog type 2; GameOverDialog sets 3 and MissionDialog sets 1.
        ScreenManager.getInstance().getGame().setDialogType(2);
        ScreenManager.getInstance().getGame().logDialog("Dialog_PauseDlg");

        final LevelData level = listener.getLevel();

        RegionActor halo = new RegionActor(ButtonAtlas.getRegion("halo"));
        halo.a_(0, 574);
        content.c(halo);

        RegionActor pause = new RegionActor(ChefAssets.getRegion("chef_pause"));
        pause.a_((640 - pause.w()) / 2, 669);
        content.c(pause);

        RegionActor dialogBg = new RegionActor(ButtonAtlas.getRegion("dialog_bg"));
        dialogBg.a_(128, 204);
        dialogBg.b(376, 457);
        content.c(dialogBg);

        RegionActor titleBg = new RegionActor(ButtonAtlas.getRegion("title_star_bg"));
        titleBg.a_(87, 589);
        titleBg.b(454, 97);
        content.c(titleBg);

        RegionActor title = new RegionActor(ButtonAtlas.getRegion("txt_pause"));
        title.a_(229, 619);
        content.c(title);

        ActionButton continueButton = new ActionButton(ButtonAtlas.getRegion("btn_continue"));
        continueButton.a_(195, 488);
        content.c(continueButton);
        continueButton.setAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                runEntranceAction(Actions.a(new Runnable() {
                    // Continue only resumes the game; it adds no fail count and shows no
                    // interstitial.
                    @Override
                    public void run() {
                        i();
                        listener.resume();
                        ScreenManager.getInstance().getGame().hideBanner();
                    }
                }));
            }
        }));

        // Computed once, so the replay handler uses the mode of the level that was current when
        // the dialog was built.
        final int modeIndex = LevelData.GameMode.toIndex(level.mode);

        ActionButton replay = new ActionButton(ButtonAtlas.getRegion("btn_replay"));
        replay.a_(195, 380);
        content.c(replay);
        replay.setAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                runEntranceAction(Actions.a(new Runnable() {
                                @Override
                                public void run() {
                                    // Replaying counts as a failed attempt
                                    int failCount = GameApp.Prefs.getInt(modeIndex + "_Fail" + level.levelNumber, 0) + 1;
                                    // Same "<mode index>_Fail<level>" key as GameOverDialog, so
                                    // both add to one count per level.
                                    GameApp.Prefs.putInt(modeIndex + "_Fail" + level.levelNumber, failCount);
                                    // Flushed before start(), so the stored count already includes
                                    // this attempt when the level restarts.
                                    GameApp.Prefs.flush();
                                    i();
                                    listener.start();
                                    ScreenManager.getInstance().getGame().logEvent("PauseDlg", level.mode + "_Retry_" + level.levelNumber);
                                    ScreenManager.getInstance().getGame().hideBanner();
                                }
                            }
                ));
            }
        }));

        ActionButton home = new ActionButton(ButtonAtlas.getRegion("btn_home"));
        home.a_(195, 272);
        content.c(home);
        home.setAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                runEntranceAction(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        i();
                        ScreenManager.getInstance().show(ScreenManager.ScreenId.MAIN);

                        if(MathUtils.a(2) == 1) {
                            ScreenManager.getInstance().getGame().showInterstitial(4);
                        }
                    }
                }));
            }
        }));

        SoundButton sound = new SoundButton();
        sound.a_(179, 164);
        content.c(sound);

        MusicButton music = new MusicButton();
        music.a_(335, 164);
        content.c(music);

        // The same two-thirds shift as GameOverDialog, plus 50; e.g. listener.I() of 1140 gives 50
        // + 120 = 170.
        content.a_(0, 50 + (listener.I() - 960) * 2 / 3);
    }
}

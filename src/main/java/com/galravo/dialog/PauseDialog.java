/*
 * Pause menu for a GameBase. It builds chef art and a panel with continue, replay and home
 * buttons, plus sound and music toggles. Each button runs the exit effect first and acts in its
 * completion runnable. Continue removes the dialog and calls listener.resume(). Replay counts a
 * failure under the same preferences key GameOverDialog uses, then restarts through
 * listener.start(). Home switches to the main screen and sometimes shows an interstitial.
 */
package com.galravo.dialog;

import com.galravo.actors.ActionButton;
import com.galravo.actors.MusicButton;
import com.galravo.actors.RegionActor;
import com.galravo.actors.SoundButton;
import com.galravo.core.ScreenManager;
import com.galravo.events.LevelData;
import com.galravo.utils.Initializer.ButtonAtlas;
import com.galravo.utils.Initializer.ChefAssets;
import com.galravo.monsterbubble.GameApp;
import com.galravo.play.GameBase;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class PauseDialog extends BaseDialog {
    private GameBase listener;

    public PauseDialog(GameBase listener) {
        this.listener = listener;
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        ScreenManager.getInstance().getGame().showNativeAd(2);
        ScreenManager.getInstance().getGame().trackScreen("Dialog_PauseDlg");

        final LevelData level = listener.getLevel();

        RegionActor halo = new RegionActor(ButtonAtlas.getRegion("halo"));
        halo.setPosition(0, 574);
        content.addActor(halo);

        RegionActor pause = new RegionActor(ChefAssets.getRegion("chef_pause"));
        // Centers the chef in a 640-wide layout.
        pause.setPosition((640 - pause.getWidth()) / 2, 669);
        content.addActor(pause);

        RegionActor dialogBg = new RegionActor(ButtonAtlas.getRegion("dialog_bg"));
        dialogBg.setPosition(128, 204);
        dialogBg.setSize(376, 457);
        content.addActor(dialogBg);

        RegionActor titleBg = new RegionActor(ButtonAtlas.getRegion("title_star_bg"));
        titleBg.setPosition(87, 589);
        titleBg.setSize(454, 97);
        content.addActor(titleBg);

        RegionActor title = new RegionActor(ButtonAtlas.getRegion("txt_pause"));
        title.setPosition(229, 619);
        content.addActor(title);

        ActionButton continueButton = new ActionButton(ButtonAtlas.getRegion("btn_continue"));
        continueButton.setPosition(195, 488);
        content.addActor(continueButton);
        // Continue shows no interstitial; it only resumes and brings back the banner.
        continueButton.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runExitAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        listener.resume();
                        ScreenManager.getInstance().getGame().showBanner();
                    }
                }));
            }
        }));

        // Computed once and made final so the replay runnable can build the preferences key.
        final int modeIndex = LevelData.GameMode.toIndex(level.mode);

        ActionButton replay = new ActionButton(ButtonAtlas.getRegion("btn_replay"));
        replay.setPosition(195, 380);
        content.addActor(replay);
        replay.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runExitAction(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Replaying counts as a failed attempt
                                    int failCount = GameApp.prefs.getInteger(modeIndex + "_Fail" + level.levelNumber, 0) + 1;
                                    GameApp.prefs.putInteger(modeIndex + "_Fail" + level.levelNumber, failCount);
                                    GameApp.prefs.flush();
                                    // The count is flushed before the dialog is removed and the
                                    // level restarts.
                                    remove();
                                    listener.start();
                                    ScreenManager.getInstance().getGame().trackEvent("PauseDlg", level.mode + "_Retry_" + level.levelNumber);
                                    ScreenManager.getInstance().getGame().showBanner();
                                }
                            }
                ));
            }
        }));

        ActionButton home = new ActionButton(ButtonAtlas.getRegion("btn_home"));
        home.setPosition(195, 272);
        content.addActor(home);
        home.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runExitAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        ScreenManager.getInstance().show(ScreenManager.ScreenId.MAIN);

                        // MathUtils.random(2) returns 0, 1 or 2 inclusive, so the interstitial is
                        // requested about one time in three.
                        if(MathUtils.random(2) == 1) {
                            ScreenManager.getInstance().getGame().showInterstitial(4);
                        }
                    }
                }));
            }
        }));

        // The toggles sit on the panel below the three buttons.
        SoundButton sound = new SoundButton();
        sound.setPosition(179, 164);
        content.addActor(sound);

        MusicButton music = new MusicButton();
        music.setPosition(335, 164);
        content.addActor(music);

        // The same two-thirds shift as GameOverDialog, plus 50; e.g. listener.getHeight() of 1140 gives 50
        // + 120 = 170.
        content.setPosition(0, 50 + (listener.getHeight() - 960) * 2 / 3);
    }
}

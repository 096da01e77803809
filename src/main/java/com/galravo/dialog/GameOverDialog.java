/*
 * Game-over dialog for a GameBase. On build it requests a native ad, tracks the screen, plays the
 * game-over sound, and lays out the failed-chef art with a retry prompt. It also adds one to a
 * per-level fail counter in preferences. Yes runs the exit effect, then removes the dialog, shows
 * an interstitial chosen by mode and restarts through listener.start(). No removes the dialog,
 * returns to the main screen and shows interstitial 4.
 */
package com.galravo.dialog;

import com.galravo.actors.ActionButton;
import com.galravo.actors.LabelActor;
import com.galravo.actors.RegionActor;
import com.galravo.core.ScreenManager;
import com.galravo.core.SoundManager;
import com.galravo.events.LevelData;
import com.galravo.utils.Initializer.ButtonAtlas;
import com.galravo.utils.Initializer.ChefAssets;
import com.galravo.monsterbubble.GameApp;
import com.galravo.play.GameBase;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class GameOverDialog extends BaseDialog {
    private GameBase listener;

    public GameOverDialog(GameBase listener) {
        this.listener = listener;
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        ScreenManager.getInstance().getGame().showNativeAd(3);
        ScreenManager.getInstance().getGame().trackScreen("Dialog_GameOverDlg");
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.GameOver);

        RegionActor halo = new RegionActor(ButtonAtlas.getRegion("halo"));
        halo.setPosition(0, 625);
        content.addActor(halo);

        RegionActor fail = new RegionActor(ChefAssets.getRegion("chef_fail"));
        // Centers the art in a 640-wide layout; a 200-wide region gives x = (640 - 200) / 2 = 220.
        fail.setPosition((640 - fail.getWidth()) / 2, 713);
        content.addActor(fail);

        RegionActor dialogBg = new RegionActor(ButtonAtlas.getRegion("dialog_bg"));
        dialogBg.setPosition(130, 395);
        dialogBg.setSize(366, 300);
        content.addActor(dialogBg);

        RegionActor titleBg = new RegionActor(ButtonAtlas.getRegion("title_star_bg"));
        titleBg.setPosition(86, 623);
        titleBg.setSize(454, 97);
        content.addActor(titleBg);

        RegionActor title = new RegionActor(ButtonAtlas.getRegion("txt_you_fail"));
        title.setPosition(191, 653);
        content.addActor(title);

        BitmapFont font = GameApp.assets.get("fonts/fntMission.fnt", BitmapFont.class);
        // The font is a shared asset whose scale RateDialog changes to 0.6, so it is set back to 1
        // before use.
        font.getData().setScale(1);
        LabelActor restart = new LabelActor("Let retry!", font, LabelActor.Alignment.Center);
        restart.setPosition(320, 563);
        content.addActor(restart);

        // Count how often this level has been failed
        final LevelData level = listener.getLevel();
        // The key joins the mode index, "_Fail" and the level number, so mode 0, level 12 gives
        // "0_Fail12". A missing key counts as 0, so the first failure stores 1. PauseDialog's
        // replay updates the same key.
        int failCount = GameApp.prefs.getInteger(LevelData.GameMode.toIndex(level.mode) + "_Fail" + level.levelNumber, 0) + 1;
        GameApp.prefs.putInteger(LevelData.GameMode.toIndex(level.mode) + "_Fail" + level.levelNumber, failCount);
        // Flushing writes the count at once, before any button is pressed.
        GameApp.prefs.flush();

        /* Restart */
        ActionButton yes = new ActionButton(ButtonAtlas.getRegion("btn_yes"));
        yes.setPosition(149, 410);
        content.addActor(yes);
        // The button only starts the exit effect; the removal and restart run in the completion
        // runnable after the effect ends.
        yes.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runExitAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        // The interstitial slot comes from the mode index, while the No path
                        // always uses 4.
                        ScreenManager.getInstance().getGame().showInterstitial(LevelData.GameMode.toIndex(level.mode));
                        ScreenManager.getInstance().getGame().trackEvent("GameOverDlg", level.mode+"_Retry");
                        listener.start();
                        ScreenManager.getInstance().getGame().showBanner();
                    }
                }));
            }
        }));

        ActionButton no = new ActionButton(ButtonAtlas.getRegion("btn_no"));
        no.setPosition(333, 410);
        content.addActor(no);
        no.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runExitAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        ScreenManager.getInstance().getGame().trackEvent("GameOverDlg", level.mode + "_Home");
                        // The main screen is shown before the interstitial is requested.
                        ScreenManager.getInstance().show(ScreenManager.ScreenId.MAIN);
                        ScreenManager.getInstance().getGame().showInterstitial(4);
                    }
                }));
            }
        }));

        // Raises content by two thirds of how far listener.getHeight() exceeds 960; e.g. 1140 gives (1140
        // - 960) * 2 / 3 = 120.
        content.setPosition(0, (listener.getHeight() - 960) * 2 / 3);
    }
}

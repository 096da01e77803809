package com.galravo.dialog;

import com.galravo.actors.ActionButton;
import com.galravo.actors.LabelActor;
import com.galravo.actors.RegionActor;
import com.galravo.core.ScreenManager;
import com.galravo.core.SoundManager;
import com.galravo.events.LevelData;
import com.galravo.utils.assets.ButtonAtlas;
import com.galravo.utils.assets.ChefAssets;
import com.galravo.monsterbubble.GameApp;
import com.galravo.play.GameBase;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Shown when a level is lost. Yes restarts the level and no goes home, each only after the hide
 * effect finishes.
 */
public class GameOverDialog extends BaseDialog {
    private GameBase listener;

    public GameOverDialog(GameBase listener) {
        this.listener = listener;
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        // Dialog type 3 here; MissionDialog sets 1 and PauseDialog sets 2.
        ScreenManager.getInstance().getGame().setDialogType(3);
        ScreenManager.getInstance().getGame().logDialog("Dialog_GameOverDlg");
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.GameOver);

        RegionActor halo = new RegionActor(ButtonAtlas.getRegion("halo"));
        halo.a_(0, 625);
        content.c(halo);

        RegionActor fail = new RegionActor(ChefAssets.getRegion("chef_fail"));
        fail.a_((640 - fail.w()) / 2, 713);
        content.c(fail);

        RegionActor dialogBg = new RegionActor(ButtonAtlas.getRegion("dialog_bg"));
        dialogBg.a_(130, 395);
        dialogBg.b(366, 300);
        content.c(dialogBg);

        RegionActor titleBg = new RegionActor(ButtonAtlas.getRegion("title_star_bg"));
        titleBg.a_(86, 623);
        titleBg.b(454, 97);
        content.c(titleBg);

        RegionActor title = new RegionActor(ButtonAtlas.getRegion("txt_you_fail"));
        title.a_(191, 653);
        content.c(title);

        BitmapFont font = GameApp.AssetManagerHolder.get("fonts/fntMission.fnt", BitmapFont.class);
        // The font is a shared asset, so the value set here also applies to every other user of
        // it.
        font.j().a(1);
        LabelActor restart = new LabelActor("Let retry!", font, LabelActor.Alignment.Center);
        restart.a_(320, 563);
        content.c(restart);

        // Count how often this level has been failed
        final LevelData level = listener.getLevel();
        // The key is "<mode index>_Fail<level>", e.g. mode index 0 and level 12 give "0_Fail12".
        // PauseDialog's replay increments the same key.
        int failCount = GameApp.Prefs.getInt(LevelData.GameMode.toIndex(level.mode) + "_Fail" + level.levelNumber, 0) + 1;
        GameApp.Prefs.putInt(LevelData.GameMode.toIndex(level.mode) + "_Fail" + level.levelNumber, failCount);
        // Flushed at build time, so each showing of this dialog is counted once, whichever button
        // is pressed.
        GameApp.Prefs.flush();

        /* Restart */
        ActionButton yes = new ActionButton(ButtonAtlas.getRegion("btn_yes"));
        yes.a_(149, 410);
        content.c(yes);
        yes.setAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                // All work is deferred until the hide effect completes, so the game restarts only
                // after the dialog has animated out.
                runEntranceAction(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        i();
                        ScreenManager.getInstance().getGame().showInterstitial(LevelData.GameMode.toIndex(level.mode));
                        ScreenManager.getInstance().getGame().logEvent("GameOverDlg", level.mode+"_Retry");
                        listener.start();
                        ScreenManager.getInstance().getGame().hideBanner();
                    }
                }));
            }
        }));

        ActionButton no = new ActionButton(ButtonAtlas.getRegion("btn_no"));
        no.a_(333, 410);
        content.c(no);
        no.setAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                runEntranceAction(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        i();
                        ScreenManager.getInstance().getGame().logEvent("GameOverDlg", level.mode + "_Home");
                        ScreenManager.getInstance().show(ScreenManager.ScreenId.MAIN);
                        ScreenManager.getInstance().getGame().showInterstitial(4);
                    }
                }));
            }
        }));

        // Raises content by two thirds of how far listener.I() exceeds 960; e.g. 1140 gives (1140
        // - 960) * 2 / 3 = 120.
        content.a_(0, (listener.I() - 960) * 2 / 3);
    }
}

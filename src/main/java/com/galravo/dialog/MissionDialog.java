/*
 * Mission briefing shown before play. It builds a band stretched across the stage width with a
 * chef and a title: the level number in Arcade mode, a text image otherwise. The goal text is the
 * move count in Arcade and the rounded time limit otherwise. After the entrance effect, a random
 * voice line plays and the state becomes Active. act then counts time and, after duration seconds,
 * runs the exit effect once; when it ends, the dialog is removed and listener.reset() is called.
 */
package com.galravo.dialog;

import com.galravo.actors.LabelActor;
import com.galravo.actors.RegionActor;
import com.galravo.actors.TiledGroup;
import com.galravo.core.ScreenManager;
import com.galravo.core.SoundManager;
import com.galravo.events.LevelData;
import com.galravo.utils.Effects;
import com.galravo.utils.Initializer.ButtonAtlas;
import com.galravo.utils.Initializer.ChefAssets;
import com.galravo.monsterbubble.GameApp;
import com.galravo.play.GameBase;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

public class MissionDialog extends BaseDialog {
    /**
     * Counts seconds only while the state is Active.
     */
    private float elapsed = 0;
    /**
     * This starting value is replaced by 2 in buildContent, which always runs before the state can
     * reach Active.
     */
    private float duration = 1.6f;
    private GameBase listener;
    private BitmapFont font;


    public MissionDialog(GameBase listener) {
        this.listener = listener;
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        ScreenManager.getInstance().getGame().showNativeAd(1);

        float W = getStage().getWidth();
        // How far the stage is wider than 640; a 760-wide stage gives 120, putting the halo at x =
        // 60.
        float offsetX = (getStage().getWidth() - 640);

        RegionActor halo = new RegionActor(ButtonAtlas.getRegion("halo"));
        halo.setPosition(offsetX / 2, 580);
        content.addActor(halo);

        // The background is tiled to the full stage width and 232 high.
        TiledGroup mission_bg = new TiledGroup(ButtonAtlas.getRegion("mission_dlg_bg"), W, 232);
        mission_bg.setPosition(0, 450);
        content.addActor(mission_bg);

        RegionActor mission = new RegionActor(ChefAssets.getRegion("chef_mission"));
        mission.setPosition((640 - mission.getWidth()) / 2, 705);
        content.addActor(mission);

        LevelData level = this.listener.getLevel();
        RegionActor title_star_bg = new RegionActor(ButtonAtlas.getRegion("title_star_bg"));
        title_star_bg.setSize(454, 97);
        // Centered on the stage; W = 760 gives x = (760 - 454) / 2 = 153.
        title_star_bg.setPosition((W - title_star_bg.getWidth()) / 2, 615);
        content.addActor(title_star_bg);

        if(level.mode == LevelData.GameMode.Arcade) {
            BitmapFont levelFont = GameApp.assets.get("fonts/win_level.fnt", BitmapFont.class);
            LabelActor levelLabel = new LabelActor("LEVEL " + level.levelNumber, levelFont, LabelActor.Alignment.Center);
            // Centered alignment makes W / 2 the middle of the label.
            levelLabel.setPosition(W / 2, title_star_bg.getY() + 45);
            content.addActor(levelLabel);
        } else {
            RegionActor txt_action = new RegionActor(ButtonAtlas.getRegion("txt_action"));
            txt_action.setSize(200, 43);
            txt_action.setPosition((W - txt_action.getWidth()) / 2, 653);
            content.addActor(txt_action);
        }

        font = GameApp.assets.get("fonts/fntMission.fnt", BitmapFont.class);
        font.getData().setScale(1);

        duration = 2;
        if(level.mode == LevelData.GameMode.Arcade) {
            LabelActor label = new LabelActor("Rescue the Pumpkin.", font, LabelActor.Alignment.Center);
            label.setPosition(W / 2, 565);
            content.addActor(label);

            // The move line is added only when the level has a positive move limit.
            if(level.moves > 0) {
                label = new LabelActor("You have " + level.moves + " moves", font, LabelActor.Alignment.Center);
                label.setPosition(W / 2, 510);
                content.addActor(label);
            }
        } else {
            LabelActor label = new LabelActor("Maximize your score", font, LabelActor.Alignment.Center);
            label.setPosition(W / 2, 565);
            content.addActor(label);

            // Math.round gives the nearest whole second, so 59.6 prints as 60.
            label = new LabelActor("in " + Math.round(level.timeLimit) + " seconds.", font, LabelActor.Alignment.Center);
            label.setPosition(W / 2, 510);
            content.addActor(label);
        }

        // Puts content at the origin in place of the (0, 100) that BaseDialog set.
        content.setPosition(0, 0);
    }

    @Override
    protected void showEntrance() {
        Effects.showMission(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Picks one of two voice lines with equal chance.
                if(MathUtils.randomBoolean()) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.LetGo);
                } else {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.LetGo2);
                }
                MissionDialog.this.activate();
            }
        }));
    }

    @Override
    protected void runExitAction(RunnableAction action) {
        Effects.hideMission(content, action);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Close the dialog automatically after it has been shown for a while
        if (state == DialogState.Active) {
            elapsed += delta;

            if (elapsed >= duration) {
                // Setting Out before the exit starts means later act calls skip this block, so the
                // exit runs only once.
                state = DialogState.Out;
                runExitAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        MissionDialog.this.remove();
                        // Sets the shared font scale back to 1 on the way out.
                        font.getData().setScale(1);
                        listener.reset();
                        ScreenManager.getInstance().getGame().showBanner();
                    }
                }));
            }
        }
    }
}

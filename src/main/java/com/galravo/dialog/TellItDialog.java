/*
 * Builds a congratulation prompt offered after a new record, with a share button and a close
 * button over a banner, a tower image, three tilted stars and two text lines. buildContent lays
 * out the actors. showEntrance plays the show effect and calls activate only when it finishes.
 * Both buttons hand their real work to runExitAction, so the hide effect plays first. Only after
 * it do the callbacks remove the dialog, restore the font scale and report to the game object.
 */
package com.galravo.dialog;

import com.galravo.actors.ActionButton;
import com.galravo.actors.LabelActor;
import com.galravo.actors.RegionActor;
import com.galravo.actors.TextureActor;
import com.galravo.actors.TiledGroup;
import com.galravo.core.ScreenManager;
import com.galravo.utils.Effects;
import com.galravo.utils.Initializer.ButtonAtlas;
import com.galravo.utils.Initializer.TowerAssets;
import static com.galravo.monsterbubble.GameApp.assets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

/**
 * Prompt shown after a new record. Both buttons run their work only after the hide effect, because
 * each callback is passed to runExitAction.
 */
public class TellItDialog extends BaseDialog {

    /**
     * Kept as a field so the exit callbacks can set the scale back to 1 after buildContent shrinks
     * it.
     */
    private BitmapFont font;
    private int score;
    private int level;

    /**
     * score and level are kept as given and later passed unchanged to shareRecord.
     */
    public TellItDialog(int score, int level) {
        this.score = score;
        this.level = level;
    }

    @Override
    protected void buildContent() {
        super.buildContent();

        // Banner and text are centred on the live stage width, while the tower and halo use a
        // fixed 640-wide layout.
        float stageWidth = getStage().getWidth();
        // Offset that centres a 640-wide layout on the stage width: with a stage width of 800, offsetX is 80.
        float offsetX = (getStage().getWidth() - 640) / 2f;

        RegionActor halo = new RegionActor(ButtonAtlas.getRegion("halo"));
        halo.setPosition(offsetX, 530);
        content.addActor(halo);

        TiledGroup mission = new TiledGroup(ButtonAtlas.getRegion("mission_dlg_bg"), stageWidth, 232);
        mission.setPosition(0, 400);
        content.addActor(mission);

        RegionActor tower = new RegionActor(TowerAssets.getRegions("tower").get(11));
        // Centres the tower on the 640 layout, not on the stage: a 200-wide tower lands at x = 220
        // whatever the stage width.
        tower.setPosition((640 - tower.getWidth()) / 2, 615);
        content.addActor(tower);

        RegionActor titleBg = new RegionActor(ButtonAtlas.getRegion("title_star_bg"));
        titleBg.setSize(454, 98);
        // Centred on the stage width: with an 800-wide stage, x = (800 - 454) / 2 = 173.
        titleBg.setPosition((stageWidth - titleBg.getWidth()) / 2, 565);
        content.addActor(titleBg);

        TextureActor star1 = new TextureActor(ButtonAtlas.getRegion("win_star_active"));
        star1.setSize(80, 78);
        // The origin is set to the centre before rotating, so the tilt pivots in place instead of
        // swinging the star around its corner.
        star1.setOrigin(star1.getWidth() / 2, star1.getHeight() / 2);
        star1.rotateBy(10);
        // The three stars sit at fixed offsets (79, 186, 293) from the banner, so they move with
        // it when the stage width changes.
        star1.setPosition(titleBg.getX() + 79, titleBg.getY() + 23);
        content.addActor(star1);

        TextureActor star2 = new TextureActor(ButtonAtlas.getRegion("win_star_active"));
        star2.setSize(80, 78);
        star2.setPosition(titleBg.getX() + 186, titleBg.getY() + 26);
        content.addActor(star2);

        TextureActor star3 = new TextureActor(ButtonAtlas.getRegion("win_star_active"));
        star3.setSize(80, 78);
        star3.setOrigin(star3.getWidth() / 2, star3.getHeight() / 2);
        star3.rotateBy(-10);
        star3.setPosition(titleBg.getX() + 293, titleBg.getY() + 23);
        content.addActor(star3);

        // The asset manager hands out the loaded font instance, so this scale change affects every
        // other user of the font until an exit callback resets it.
        font = assets.get("fonts/fntMission.fnt", BitmapFont.class);
        font.getData().setScale(0.8f);

        LabelActor nice = new LabelActor("Awesome!", font, LabelActor.Alignment.Center);
        nice.setPosition(stageWidth / 2, 540);
        content.addActor(nice);

        LabelActor newRecord = new LabelActor("You got new record & 3 stars!", font, LabelActor.Alignment.Center);
        newRecord.setPosition(stageWidth / 2, 490);
        content.addActor(newRecord);

        ActionButton btnTell = new ActionButton(ButtonAtlas.getRegion("btn_tell"));
        btnTell.setPosition((stageWidth - btnTell.getWidth()) / 2, 350);
        content.addActor(btnTell);
        // Clicking only starts the hide effect; the share request runs inside the callback once
        // the dialog has animated out.
        btnTell.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runExitAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Removal comes before the share call, so the prompt is already off the
                        // stage when the game object handles the request.
                        remove();
                        font.getData().setScale(1);
                        ScreenManager.getInstance().getGame().shareRecord(score, level);
                        ScreenManager.getInstance().getGame().trackEvent("ShareDlg", "TellIt_Yes");
                    }
                }));
            }
        }));

        ActionButton btnClose = new ActionButton(ButtonAtlas.getRegion("close_icon"));
        // Anchored 430 to the right of the banner, near its right end, at the banner's height.
        btnClose.setPosition(titleBg.getX() + 430, 565);
        content.addActor(btnClose);
        btnClose.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runExitAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Same teardown as the share path, without sharing; the font scale must be
                        // restored on this path too.
                        remove();
                        font.getData().setScale(1);
                        ScreenManager.getInstance().getGame().trackEvent("ShareDlg", "TellIt_Close");
                    }
                }));
            }
        }));

        // Content stays at the origin; only the show and hide effects move or fade it.
        content.setPosition(0, 0);
    }

    @Override
    protected void showEntrance() {
        // Input handling starts via activate only once the entrance effect completes, so taps
        // during the animation are not acted on.
        Effects.showDialog(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    @Override
    protected void runExitAction(RunnableAction action) {
        // Each button's callback is run by the hide effect after it finishes, which is what delays
        // removal and sharing.
        Effects.hideDialog(content, action);
    }
}

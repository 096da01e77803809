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
import com.galravo.monsterbubble.GameApp.AssetManagerHolder;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

/**
 * Prompt shown after a new record. Both buttons run their work only after the hide effect, because
 * each callback is passed to runEntranceAction.
 */
public class TellItDialog extends BaseDialog {

    private BitmapFont font;
    private int score;
    private int stars;

    /**
     * score and stars are kept as given and later passed unchanged to shareRecord.
     */
    public TellItDialog(int score, int stars) {
        this.score = score;
        this.stars = stars;
    }

    @Override
    protected void buildContent() {
        super.buildContent();

        float ax = n().H();
        // Offset that centres a 640-wide layout on n().H(): with n().H() at 800, x2 is 80.
        float x2 = (n().H() - 640) / 2f;

        RegionActor halo = new RegionActor(ButtonAtlas.a("halo"));
        halo.a_(x2, 530);
        content.c(halo);

        TiledGroup mission = new TiledGroup(ButtonAtlas.a("mission_dlg_bg"), ax, 232);
        mission.a_(0, 400);
        content.c(mission);

        RegionActor chef = new RegionActor((TextureRegion) TowerAssets.b("tower").a(11));
        chef.a_((640 - chef.w()) / 2, 615);
        content.c(chef);

        RegionActor titleBg = new RegionActor(ButtonAtlas.a("title_star_bg"));
        titleBg.b(454, 98);
        titleBg.a_((ax - titleBg.w()) / 2, 565);
        content.c(titleBg);

        TextureActor star1 = new TextureActor(ButtonAtlas.a("win_star_active"));
        star1.b(80, 78);
        star1.c(star1.w() / 2, star1.x() / 2);
        star1.k(10);
        star1.a_(titleBg.u() + 79, titleBg.v() + 23);
        content.c(star1);

        TextureActor star2 = new TextureActor(ButtonAtlas.a("win_star_active"));
        star2.b(80, 78);
        star2.a_(titleBg.u() + 186, titleBg.v() + 26);
        content.c(star2);

        TextureActor star3 = new TextureActor(ButtonAtlas.a("win_star_active"));
        star3.b(80, 78);
        star3.c(star3.w() / 2, star3.x() / 2);
        star3.k(-10);
        star3.a_(titleBg.u() + 293, titleBg.v() + 23);
        content.c(star3);

        font = AssetManagerHolder.a("fonts/fntMission.fnt", BitmapFont.class);
        font.j().a(0.8f);

        LabelActor nice = new LabelActor("Awesome!", font, LabelActor.Alignment.Center);
        nice.a_(ax / 2, 540);
        content.c(nice);

        LabelActor newRecord = new LabelActor("You got new record & 3 stars!", font, LabelActor.Alignment.Center);
        newRecord.a_(ax / 2, 490);
        content.c(newRecord);

        ActionButton btnTell = new ActionButton(ButtonAtlas.a("btn_tell"));
        btnTell.a_((ax - btnTell.w()) / 2, 350);
        content.c(btnTell);
        btnTell.setAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                // The share call and tracking wait for the hide effect to finish, so they fire
                // after the dialog has left the screen.
                runEntranceAction(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        i();
                        ScreenManager.getInstance().getGame().shareRecord(score, stars);
                        ScreenManager.getInstance().getGame().trackEvent("ShareDlg", "TellIt_Yes");
                    }
                }));
            }
        }));

        ActionButton btnClose = new ActionButton(ButtonAtlas.a("close_icon"));
        btnClose.a_(titleBg.u() + 430, 565);
        content.c(btnClose);
        btnClose.setAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                // Same ordering as the tell button, so a close is tracked only once the hide
                // effect completes.
                runEntranceAction(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        i();
                        ScreenManager.getInstance().getGame().trackEvent("ShareDlg", "TellIt_Close");
                    }
                }));
            }
        }));

        content.a_(0, 0);
    }

    @Override
    protected void showEntrance() {
        // activate() is the completion action, so the dialog is not activated until the show
        // effect has finished.
        Effects.showDialog(content, Actions.a(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    @Override
    protected void runEntranceAction(RunnableAction action) {
        // This override hands the action to Effects.hideDialog, which makes every button callback
        // here run behind the hide effect.
        Effects.hideDialog(content, action);
    }
}

package com.galravo.dialog;

import com.galravo.actors.ActionButton;
import com.galravo.actors.LabelActor;
import com.galravo.actors.RegionActor;
import com.galravo.core.ScreenManager;
import com.galravo.events.CompletionListener;
import com.galravo.utils.assets.ButtonAtlas;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Rate prompt. Both buttons restore the shared font value, record the choice in prefs and notify
 * the listener, which may be null.
 */
public class RateDialog extends BaseDialog {
    private CompletionListener listener;

    public RateDialog(CompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        ScreenManager.getInstance().getGame().logDialog( "Dialog_RateDlg");

        RegionActor halo = new RegionActor(ButtonAtlas.getRegion("halo"));
        halo.a_(0, 575);
        content.c(halo);

        RegionActor people = new RegionActor(ButtonAtlas.getRegion("people_mission"));
        people.a_((640 - people.w()) / 2, 660);
        content.c(people);

        RegionActor dialogBg = new RegionActor(ButtonAtlas.getRegion("dialog_bg"));
        dialogBg.a_(130, 345);
        dialogBg.b(366, 300);
        content.c(dialogBg);

        RegionActor titleBg = new RegionActor(ButtonAtlas.getRegion("title_star_bg"));
        titleBg.a_(86, 573);
        titleBg.b(454, 97);
        content.c(titleBg);

        RegionActor title = new RegionActor(ButtonAtlas.getRegion("txt_rate_game"));
        title.a_(168, 603);
        content.c(title);

        final BitmapFont font = GameApp.AssetManagerHolder.get("fonts/fntMission.fnt", BitmapFont.class);
        // Shared font: 0.6 stays in effect until a button handler sets it back to 1, so both exits
        // restore it.
        font.j().a(0.6f);
        LabelActor label1 = new LabelActor("Like Monster Bubble?", font, LabelActor.Alignment.Center);
        label1.a_(320, 543);
        content.c(label1);

        LabelActor label2 = new LabelActor("Please rate us 5 star", font, LabelActor.Alignment.Center);
        label2.a_(320, 503);
        content.c(label2);

        LabelActor label3 = new LabelActor("and get Friendly Player", font, LabelActor.Alignment.Center);
        label3.a_(320, 463);
        content.c(label3);

        LabelActor label4 = new LabelActor("achievement.", font, LabelActor.Alignment.Center);
        label4.a_(320, 423);
        content.c(label4);

        ActionButton yes = new ActionButton(ButtonAtlas.getRegion("btn_yes"));
        yes.a_(149, 271);
        content.c(yes);
        yes.setAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                runEntranceAction(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        i();
                        font.j().a(1);
                        // When canRate() is false, the method returns here: "dontshowagain" is not
                        // stored and the listener is not notified.
                        if(!ScreenManager.getInstance().getGame().canRate()) return;
                        // Stored only after canRate() has passed.
                        GameApp.Prefs.putBoolean("dontshowagain", true);
                        GameApp.Prefs.flush();
                        // The listener is optional; both handlers check for null before calling
                        // it.
                        if(listener != null) {
                            listener.onComplete();
                        }
                        ScreenManager.getInstance().getGame().logEvent("RateDlg", "RateGame");
                    }
                }));
            }
        }));

        ActionButton no = new ActionButton(ButtonAtlas.getRegion("btn_no"));
        no.a_(333, 271);
        content.c(no);
        no.setAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                runEntranceAction(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        i();
                        font.j().a(1);
                        // Reset the launch date so the prompt is postponed
                        GameApp.Prefs.putLong("date_firstlaunch", System.currentTimeMillis());
                        GameApp.Prefs.flush();
                        ScreenManager.getInstance().getGame().logEvent("RateDlg", "NoteRate");
                        if(listener != null) {
                            listener.onComplete();
                        }
                    }
                }));
            }
        }));

        // Takes the height from n() rather than a GameBase, with the same two-thirds shift; e.g.
        // 1140 gives 120.
        content.a_(0, (n().I() - 960) * 2 / 3);
    }
}

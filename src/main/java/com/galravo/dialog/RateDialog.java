/*
 * Rate-the-game prompt that reports to an optional CompletionListener. It builds a panel with four
 * lines of text at font scale 0.6 and yes/no buttons. Each button runs the exit effect, then
 * removes the dialog and sets the shared font scale back to 1. Yes asks the game to open rating
 * and, when that succeeds, stores a "dontshowagain" flag. No overwrites "date_firstlaunch" with
 * the current time. Both call onComplete when a listener was given.
 */
package com.galravo.dialog;

import com.galravo.actors.ActionButton;
import com.galravo.actors.LabelActor;
import com.galravo.actors.RegionActor;
import com.galravo.core.ScreenManager;
import com.galravo.events.GameListener.CompletionListener;
import com.galravo.utils.Initializer.ButtonAtlas;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class RateDialog extends BaseDialog {
    /**
     * May be null; every onComplete call below checks it first.
     */
    private CompletionListener listener;

    public RateDialog(CompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        // Unlike the other dialogs shown here, this one requests no native ad.
        ScreenManager.getInstance().getGame().trackScreen( "Dialog_RateDlg");

        RegionActor halo = new RegionActor(ButtonAtlas.getRegion("halo"));
        halo.setPosition(0, 575);
        content.addActor(halo);

        RegionActor people = new RegionActor(ButtonAtlas.getRegion("people_mission"));
        // Centers the art in a 640-wide layout.
        people.setPosition((640 - people.getWidth()) / 2, 660);
        content.addActor(people);

        RegionActor dialogBg = new RegionActor(ButtonAtlas.getRegion("dialog_bg"));
        dialogBg.setPosition(130, 345);
        dialogBg.setSize(366, 300);
        content.addActor(dialogBg);

        RegionActor titleBg = new RegionActor(ButtonAtlas.getRegion("title_star_bg"));
        titleBg.setPosition(86, 573);
        titleBg.setSize(454, 97);
        content.addActor(titleBg);

        RegionActor title = new RegionActor(ButtonAtlas.getRegion("txt_rate_game"));
        title.setPosition(168, 603);
        content.addActor(title);

        // Final so the button runnables can restore its scale.
        final BitmapFont font = GameApp.assets.get("fonts/fntMission.fnt", BitmapFont.class);
        // The font asset is shared, so this smaller scale stays in force for other users until a
        // button runnable sets it back to 1.
        font.getData().setScale(0.6f);
        LabelActor label1 = new LabelActor("Like Monster Bubble?", font, LabelActor.Alignment.Center);
        label1.setPosition(320, 543);
        content.addActor(label1);

        LabelActor label2 = new LabelActor("Please rate us 5 star", font, LabelActor.Alignment.Center);
        label2.setPosition(320, 503);
        content.addActor(label2);

        LabelActor label3 = new LabelActor("and get Friendly Player", font, LabelActor.Alignment.Center);
        label3.setPosition(320, 463);
        content.addActor(label3);

        LabelActor label4 = new LabelActor("achievement.", font, LabelActor.Alignment.Center);
        label4.setPosition(320, 423);
        content.addActor(label4);

        ActionButton yes = new ActionButton(ButtonAtlas.getRegion("btn_yes"));
        yes.setPosition(149, 271);
        content.addActor(yes);
        yes.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runExitAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        // The scale is set back before the rating call, so it is restored on both
                        // the success and failure paths.
                        font.getData().setScale(1);
                        // When rateGame() is false, the method returns here: "dontshowagain" is not
                        // stored, so the prompt comes again, but the listener is still notified.
                        if(!ScreenManager.getInstance().getGame().rateGame()) {
                            if(listener != null) {
                                listener.onComplete();
                            }
                            return;
                        }
                        // Stored only after rateGame() has passed.
                        GameApp.prefs.putBoolean("dontshowagain", true);
                        GameApp.prefs.flush();
                        if(listener != null) {
                            listener.onComplete();
                        }
                        // Tracked only on the success path, after the flag is stored.
                        ScreenManager.getInstance().getGame().trackEvent("RateDlg", "RateGame");
                    }
                }));
            }
        }));

        ActionButton no = new ActionButton(ButtonAtlas.getRegion("btn_no"));
        no.setPosition(333, 271);
        content.addActor(no);
        no.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runExitAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        remove();
                        font.getData().setScale(1);
                        // Reset the launch date so the prompt is postponed
                        GameApp.prefs.putLong("date_firstlaunch", System.currentTimeMillis());
                        GameApp.prefs.flush();
                        ScreenManager.getInstance().getGame().trackEvent("RateDlg", "NoteRate");
                        if(listener != null) {
                            listener.onComplete();
                        }
                    }
                }));
            }
        }));

        // Takes the height from getStage() rather than a GameBase, with the same two-thirds shift; e.g.
        // 1140 gives 120.
        content.setPosition(0, (getStage().getHeight() - 960) * 2 / 3);
    }
}

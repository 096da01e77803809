/*
 * Base for modal dialogs built as a scene2d Group. Nothing is created until the first act after
 * the group has a parent. buildContent then adds a blurred backdrop, a cloud strip and a hidden
 * content group, and showEntrance animates content in and sets the state to Active. Subclasses
 * override buildContent, calling super first so content exists, and may replace showEntrance and
 * runExitAction. The subclasses' buttons pass runExitAction a runnable that removes the dialog
 * after the exit effect.
 */
package com.galravo.dialog;

import com.galravo.actors.RegionActor;
import com.galravo.utils.Effects;
import com.galravo.utils.Initializer.ButtonAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

public class BaseDialog extends Group {
    /**
     * None until built, Init while the entrance runs, Active afterwards; MissionDialog sets Out
     * once its auto-close starts.
     */
    enum DialogState {None, Init, Active, IncreasePoint, Out}
    protected Group content;
    protected RegionActor blurBackground;
    protected DialogState state = DialogState.None;


    /**
     * Called from act, which runs while the group is on a stage, so getStage() is available here.
     */
    protected void buildContent() {
        blurBackground = new RegionActor(ButtonAtlas.getRegion("blur"));
        blurBackground.setPosition(0, 0);
        blurBackground.setSize(760, 1150);
        addActor(blurBackground);

        RegionActor cloud = new RegionActor(ButtonAtlas.getRegion("cloud"));
        // Offsets the cloud by half the difference from 760; when the stage width is 640, x = -(760 - 640)
        // / 2 = -60.
        cloud.setPosition(-(760 - getStage().getWidth()) / 2, 0);
        addActor(cloud);

        content = new Group();
        content.setPosition(0, 100);
        content.setVisible(false);
        addActor(content);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Build the dialog lazily once it has been added to a stage
        if(state == DialogState.None && hasParent()) {
            // Because state leaves None here, the content is built once per instance, even if the
            // dialog is removed and added again.
            state = DialogState.Init;
            buildContent();
            showEntrance();
        }
    }

    protected void showEntrance() {
        Effects.showDialog(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    protected void runExitAction(RunnableAction action) {
        Effects.hideDialog(content, action);
    }
    /**
     * Reached from the entrance effect's completion runnable.
     */
    protected void activate() {
        state = DialogState.Active;
    }

    /**
     * True as soon as the dialog is added, even before its content is built.
     */
    public boolean isShowing() {
        return hasParent();
    }

    /**
     * Removes the group at once, without running the exit effect.
     */
    public void dismiss() {
        remove();
    }

    public void hide() {
        dismiss();
    }
}

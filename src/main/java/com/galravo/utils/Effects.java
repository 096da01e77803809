package com.galravo.utils;

import com.galravo.actors.LabelActor;
import com.galravo.actors.TiledGroup;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

import java.util.ArrayList;

/**
 * Shared animations and popups. Size changes are used for pulses, so a TextureActor grows around
 * its centre.
 */
public class Effects {

    /**
     * Level files are hidden data; they are not decoded here, so LevelData leaves the level empty.
     */
    public static String decode(String text) {
        throw new UnsupportedOperationException("level data is not decoded here");
    }

    /**
     * Score popup: floats up, fades out, then runs the given action.
     */
    public static void applyAction(Actor actor, Action action) {
        actor.addAction(Actions.sequence(Actions.moveBy(0, 50, 0.5f), Actions.alpha(0, 0.3f), action));
    }

    /**
     * Endless slow pulse by the given fraction of the actor's size.
     */
    public static void applyEffect(Actor actor, float amount) {
        float w = actor.getWidth();
        float h = actor.getHeight();
        actor.addAction(Actions.forever(Actions.sequence(Actions.sizeTo(w * (1 + amount), h * (1 + amount), 1f),
                Actions.sizeTo(w, h, 1f))));
    }

    /**
     * Grows the actor by a third over upTime and back over downTime, count times.
     */
    public static void pulse(Actor actor, float upTime, float downTime, int count) {
        float w = actor.getWidth();
        float h = actor.getHeight();
        actor.addAction(Actions.repeat(count, Actions.sequence(Actions.sizeTo(w * 1.3f, h * 1.3f, upTime),
                Actions.sizeTo(w, h, downTime))));
    }

    /**
     * A strip at (0, y) across the widest stage (child 0, the backdrop) with one line of text per
     * entry, starting at x.
     */
    public static Group createPopup(float x, float y, ArrayList<String> lines) {
        BitmapFont font = GameApp.assets.get("fonts/fntMission.fnt", BitmapFont.class);
        float lineHeight = font.getLineHeight();
        Group popup = new Group();
        popup.setPosition(0, y);
        popup.addActor(new TiledGroup(Initializer.buttonAtlas.findRegion("mission_dlg_bg"), 760, lineHeight * (lines.size() + 1)));
        for (int i = 0; i < lines.size(); i++) {
            LabelActor label = new LabelActor(lines.get(i), font);
            label.setPosition(x, lineHeight * (lines.size() - i - 0.5f));
            popup.addActor(label);
        }
        return popup;
    }

    /**
     * Shows the dialog content: it drops in from 200 above its place while fading in.
     */
    public static void showDialog(Group content, RunnableAction action) {
        content.setVisible(true);
        content.getColor().a = 0;
        content.moveBy(0, 200);
        content.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1, 0.3f),
                Actions.moveBy(0, -200, 0.3f, Interpolation.swingOut)), action));
    }

    public static void hideDialog(Group content, RunnableAction action) {
        content.addAction(Actions.sequence(Actions.parallel(Actions.alpha(0, 0.2f),
                Actions.moveBy(0, 200, 0.2f, Interpolation.swingIn)), action));
    }

    /**
     * Slides the mission banner in from the right.
     */
    public static void showMission(Group content, RunnableAction action) {
        content.setVisible(true);
        content.moveBy(760, 0);
        content.addAction(Actions.sequence(Actions.moveBy(-760, 0, 0.4f, Interpolation.swingOut), action));
    }

    /**
     * Slides the mission banner out to the left.
     */
    public static void hideMission(Group content, RunnableAction action) {
        content.addAction(Actions.sequence(Actions.moveBy(-760, 0, 0.4f, Interpolation.swingIn), action));
    }
}

/*
 * An Image that acts as a button: a click plays a sound and a short bounce of scale, then runs the
 * click code, and a badge count can be drawn in its corner. setAction adds a capture click
 * listener that calls runPress, which builds a fresh press sequence (or appends to one given
 * through setSequence), runs it and drops it. The origin is the center, so both the pulse and the
 * press scale about the middle.
 */
package com.galravo.actors;

import com.galravo.core.SoundManager;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class ActionButton extends Image {

    private SequenceAction pressAction;
    private Runnable clickAction;
    private SoundManager.SoundEffect clickSound;
    private int badge;

    public ActionButton(TextureRegion region) {
        super(region);

        clickSound = SoundManager.SoundEffect.Click;
        pressAction = null;
        setTouchable(Touchable.enabled);
        setOrigin(Align.center);
    }

    public ActionButton(TextureRegion region, float width, float height) {
        super(region);

        clickSound = SoundManager.SoundEffect.Click;
        pressAction = null;
        setTouchable(Touchable.enabled);

        setSize(width, height);
        setOrigin(Align.center);
    }

    public void setIcon(TextureRegion icon) {
        super.setDrawable(new TextureRegionDrawable(icon));
    }

    /**
     * clearActions comes first so pulses never stack; each cycle scales up by 0.15 by 0.10 and
     * back down by the same amount, so the net change per loop is zero.
     */
    public void playPulse() {
        clearActions();
        addAction(Actions.forever(
                Actions.sequence(
                        Actions.scaleBy(0.15f, 0.10f, 1.2f, Interpolation.sine),
                        Actions.delay(0.05f),
                        Actions.scaleBy(-0.15f, -0.10f, 1.2f, Interpolation.sine)
                )));
    }

    /**
     * The runnable is copied here and put back on the action before each press. Each call adds
     * another listener.
     */
    public void setAction(final RunnableAction action) {
        clickAction = action.getRunnable();
        addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                runPress(action);
            }

        });
    }

    protected void runPress(RunnableAction action) {
        SoundManager.getInstance().playSound(clickSound);

        // Clearing actions stops a running pulse, and resetting scale makes the bounce start from
        // normal size rather than from a point mid-pulse.
        clearActions();
        setScale(1, 1);

        // With no sequence from setSequence, a new bounce of 0.35 s (0.15 up, 0.05 wait, 0.15
        // down) ends with the action; a given sequence gets the action appended at its end
        // instead.
        if (pressAction == null) pressAction = Actions.sequence(
                Actions.scaleBy(0.15f, 0.2f, 0.15f, Interpolation.bounceOut),
                Actions.delay(0.05f),
                Actions.scaleBy(-0.15f, -0.2f, 0.15f, Interpolation.bounceOut),
                action
        );
        else pressAction.addAction(action);

        action.setRunnable(clickAction);
        // Clearing the field after use means a sequence from setSequence applies to the next press
        // only.
        addAction(pressAction); pressAction = null;
    }

    public void setSequence(SequenceAction sequence) {
        pressAction = sequence;
    }

    public void setBadge(int count) {
        badge = count;
    }

    public void clearBadge() {
        badge = 0;
    }

    /**
     * Draws the badge count at the top right corner; counts above 99 show as a plain marker.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The text is drawn 20 px left of the right edge with its top at the top edge.
        if (badge > 0) GameApp.assets.get("fonts/fntLevelIcon.fnt", BitmapFont.class).draw(batch, badge > 99 ? "!" : "" + badge, getX() + getWidth() - 20, getY() + getHeight());
    }
}

/*
 * Plays a sequence of sprites once as a scene2d actor. act advances the elapsed time only while
 * playing and takes the current sprite from the libGDX Animation. When the run ends, act stops and
 * rewinds to the first sprite, and draw renders whichever sprite is current. Size, position,
 * rotation, origin and color set on the actor are copied to every sprite, so a frame change keeps
 * the same placement. play must be called to start each run, because construction and the end of a
 * run both leave the actor stopped.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class AnimatedActor extends Actor {
    private boolean playing = false;
    /**
     * Seconds into the current run; it is reset to 0 when a run finishes.
     */
    float stateTime = 0;
    /**
     * The Animation is built from these same sprites, so transforms applied to them show on
     * whichever frame is drawn.
     */
    Array<Sprite> sprites;
    Animation animation;
    Sprite frame;

    /**
     * The actor takes its size from the first sprite. NORMAL play mode means the sequence does not
     * loop.
     */
    public AnimatedActor(Array<Sprite> array, float defaultDuration) {
        this.sprites = array;

        animation = new Animation(defaultDuration, array, Animation.PlayMode.NORMAL);

        frame = (Sprite) animation.getKeyFrame(0);
        // sprites is assigned before this call, so the sizeChanged hook it triggers can already
        // walk the array.
        super.setSize(frame.getWidth(), frame.getHeight());
        playing = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (playing) {
            stateTime += delta;
            // In NORMAL mode the index is stateTime divided by the frame duration, capped at the
            // last sprite; with a duration of 0.1 and stateTime 0.25 this gives index 2, the third
            // sprite.
            frame = (Sprite) animation.getKeyFrame(stateTime);

            // Once the animation has finished, rewind to the first frame
            if (animation.isAnimationFinished(stateTime)) {
                playing = false;
                stateTime = 0;
                frame = (Sprite) animation.getKeyFrame(0);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Draw with the lower of the actor's alpha and the parent's alpha
        frame.setAlpha(getColor().a > parentAlpha ? parentAlpha : getColor().a);
        // The sprite draws at its own coordinates, which the position overrides keep equal to the
        // actor's.
        frame.draw(batch);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Every sprite is resized, not only the current one, so frames shown later match.
        for (Sprite frame : sprites) {
            frame.setSize(width, height);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        for (Sprite frame : sprites) {
            frame.setPosition(x, y);
        }
    }

    /**
     * Catches size changes made through Actor methods that do not go through the setSize override
     * above.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        for (Sprite frame : sprites) {
            frame.setSize(getWidth(), getHeight());
        }
    }

    /**
     * Keeps sprites aligned when the actor is moved by Actor methods other than setPosition.
     */
    @Override
    protected void positionChanged() {
        super.positionChanged();
        for (Sprite frame : sprites) {
            frame.setPosition(getX(), getY());
        }
    }

    /**
     * Actor has no change hook for rotation or origin, so only these setters pass them on; each
     * Sprite rotates around its own origin.
     */
    @Override
    public void setRotation(float degrees) {
        super.setRotation(degrees);
        for (Sprite frame : sprites) {
            frame.setRotation(degrees);
        }
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        for (Sprite frame : sprites) {
            frame.setOrigin(originX, originY);
        }
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        // Alpha copied here is replaced in draw each frame by the lower of the actor and parent
        // alpha.
        super.setColor(r, g, b, a);
        for (Sprite frame : sprites) {
            frame.setColor(r, g, b, a);
        }
    }

    /**
     * stateTime is not reset here, so calling play during a run just lets that run continue.
     */
    public void play() {
        playing = true;
    }

    /**
     * Only the current sprite changes; playing and stateTime stay as they are, so during a run the
     * next act replaces this frame.
     */
    public void showLastFrame() {
        frame = sprites.get(sprites.size - 1);
    }
}

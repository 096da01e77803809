package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * Shows one sprite of the array at a time. Each override below passes the same change on to every
 * sprite, so switching frames never loses a setting.
 */
public class AnimatedActor extends Actor {
    private boolean playing = false;
    float stateTime = 0;
    Array<Sprite> sprites;
    Animation animation;
    Sprite frame;

    /**
     * The array is kept by reference and shared with the Animation. It must hold at least one
     * sprite, because frame 0 is read here.
     */
    public AnimatedActor(Array<Sprite> array, float defaultDuration) {
        this.sprites = array;

        animation = new Animation(defaultDuration, array, Animation.PlayMode.NORMAL);

        // Starts on the first frame, so drawing works before play() is ever called.
        frame = (Sprite) animation.a(0);
        super.b(frame.d(), frame.e());
        playing = false;
    }

    @Override
    public void a(float delta) {
        super.a(delta);

        if (playing) {
            stateTime += delta;
            // stateTime only advances while playing, and it is reset to 0 at the end so the next
            // play() starts from the first frame.
            frame = (Sprite) animation.a(stateTime);

            // Once the animation has finished, rewind to the first frame
            if (animation.c(stateTime)) {
                playing = false;
                stateTime = 0;
                frame = (Sprite) animation.a(0);
            }
        }
    }

    @Override
    public void a(Batch batch, float parentAlpha) {
        // Draw with the lower of the actor's alpha and the parent's alpha
        frame.a(F().K > parentAlpha ? parentAlpha : F().K);
        frame.a(batch);
    }

    @Override
    public void b(float width, float height) {
        super.b(width, height);
        for (Sprite frame : sprites) {
            frame.a(width, height);
        }
    }

    @Override
    public void a_(float x, float y) {
        super.a_(x, y);
        for (Sprite frame : sprites) {
            frame.b(x, y);
        }
    }

    @Override
    protected void b_() {
        super.b_();
        for (Sprite frame : sprites) {
            frame.a(w(), x());
        }
    }

    @Override
    protected void a_() {
        super.a_();
        for (Sprite frame : sprites) {
            frame.b(u(), v());
        }
    }

    @Override
    public void a_(float scaleX) {
        super.a_(scaleX);
        for (Sprite frame : sprites) {
            frame.b(scaleX);
        }
    }

    @Override
    public void c(float originX, float originY) {
        super.c(originX, originY);
        for (Sprite frame : sprites) {
            frame.d(originX, originY);
        }
    }

    @Override
    public void a(float r, float g, float b, float a) {
        super.a(r, g, b, a);
        for (Sprite frame : sprites) {
            frame.b(r, g, b, a);
        }
    }

    public void play() {
        playing = true;
    }

    /**
     * Needs a non-empty array. It changes neither playing nor stateTime, so a running animation
     * replaces this frame on its next update.
     */
    public void showLastFrame() {
        frame = sprites.a(sprites.b - 1);
    }
}

/*
 * Draws a scene2d actor from a libGDX Animation of sprites, picking the frame for the accumulated
 * time on each act. The constructors build the frame sequence: looping, repeated, or alternating
 * forward and backward. When a NORMAL-mode sequence ends, the actor calls its completion listener
 * and removes itself, either at once or after a fade set by setFadeOut. The position, size,
 * rotation, origin and color setters push their values into every sprite, because drawing goes
 * straight to the current sprite rather than through the actor transform.
 */
package com.galravo.effects;

import com.galravo.events.GameListener;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class SpriteAnimationActor extends Actor {

    /**
     * Seconds played. It is negative after setDelay, which keeps the actor hidden and on its first
     * frame until the timer climbs back to zero.
     */
    float timer = 0;
    Array<Sprite> sprites;
    Sprite frame;
    Animation animation;
    private GameListener.CompletionListener finishListener;
    private boolean autoFinish=true;
    private float fadeAlpha,fadeDuration;
    private boolean fading=false;

    public SpriteAnimationActor(Array<Sprite> frames, float frameTime) {
        this.sprites = frames;
        // While the mode stays LOOP, act never treats the animation as finished, so this actor
        // stays until something else removes it.
        this.animation = new Animation(frameTime, frames, Animation.PlayMode.LOOP);
        this.frame = (Sprite) this.animation.getKeyFrame(timer);
        super.setSize(frame.getWidth(), frame.getHeight());
    }

    public SpriteAnimationActor(Array<Sprite> frames, float frameTime, int loopCount) {
        this.sprites = frames;
        // The copy holds the same Sprite objects, so the setters below also change the caller's
        // sprites. A loopCount of 1 or less gives a single pass.
        Array<Sprite> seq = new Array<Sprite>(frames);
        for (int i=1; i < loopCount; i++) {
            seq.addAll(frames);
        }

        this.animation = new Animation(frameTime, seq, Animation.PlayMode.NORMAL);
        this.frame = (Sprite) this.animation.getKeyFrame(timer);
        super.setSize(frame.getWidth(), frame.getHeight());
    }

	public SpriteAnimationActor(Array<Sprite> frames, float frameTime, int loopCount, boolean reverse) {
		this.sprites = frames;
		
		Array<Sprite> seq = new Array<Sprite>(frames);
		
		// Starting true makes the second pass run backward, so frames A,B,C with loopCount 3 play
		// A B C C B A A B C.
		boolean reversed = true;
		
        for (int i=1; i < loopCount; i++) {
        	if (!reversed) {
        		seq.addAll(frames);
        	} else {
        		for (int j=frames.size - 1; j >= 0; j--) {
        			seq.add(frames.get(j));
        		}
        	}
        	reversed = !reversed;
        }

        this.animation = new Animation(frameTime, seq, Animation.PlayMode.NORMAL);
        this.frame = (Sprite) this.animation.getKeyFrame(timer);
        super.setSize(frame.getWidth(), frame.getHeight());
	}
	
	
    public void setFinishListener(GameListener.CompletionListener listener) {
        this.finishListener = listener;
    }
    
    /*
     * once the animation ends, fade to alpha over duration seconds before finishing
     */
    public void setFadeOut(float alpha, float duration) {
    	autoFinish=false;
    	this.fadeAlpha=alpha;
    	this.fadeDuration=duration;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        timer += delta;

        // While the delay runs, the frame and finish checks are skipped, but actions added to the
        // actor still advance through super.act.
        if (timer < 0) return;

        frame = (Sprite) animation.getKeyFrame(timer);

        // In NORMAL mode the end either finishes at once or, after setFadeOut, starts the fade;
        // fading keeps the fade from being queued again every frame.
        if (animation.getPlayMode() == Animation.PlayMode.NORMAL && animation.isAnimationFinished(timer)) {
        	if (autoFinish) {
        		finish();
                remove();
        	} else {
        		if (!fading) {
        			fading = true;
        			addAction(Actions.sequence(
							Actions.alpha(fadeAlpha, fadeDuration), 
							Actions.run(new Runnable() {
								@Override
								public void run() {
		                			finish();
					                remove();
								}
							})
        			));
        		}
        	}
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (timer < 0) return;

        // Takes the smaller of the actor's alpha and the parent's rather than their product, so a
        // fade on either one shows.
        frame.setAlpha((getColor().a > parentAlpha ? parentAlpha : getColor().a));

        frame.draw(batch);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        for (Sprite sprite : sprites) {
            sprite.setSize(width, height);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        for (Sprite sprite : sprites) {
            sprite.setPosition(x, y);
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        for (Sprite sprite : sprites) {
            sprite.setSize(getWidth(), getHeight());
        }
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        for (Sprite sprite : sprites) {
            sprite.setPosition(getX(), getY());
        }
    }

    @Override
    public void setRotation(float value) {
        super.setRotation(value);
        for (Sprite sprite : sprites) {
            sprite.setRotation(value);
        }
    }

    @Override
    public void setOrigin(float originX, float originY) {
        // Only the sprites receive the origin, and they rotate and scale around it when drawn.
        for (Sprite sprite : sprites) {
            sprite.setOrigin(originX, originY);
        }
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        super.setColor(r, g, b, a);
        for (Sprite sprite : sprites) {
            sprite.setColor(r, g, b, a);
        }
    }

    public void setPlayMode(Animation.PlayMode mode) {
        this.animation.setPlayMode(mode);
    }
    
    protected void finish() {
        if (finishListener != null) {
        	finishListener.onComplete();
        }
        // Clearing the listener makes onComplete fire at most once, even if finish is called
        // again.
        finishListener = null;
    }

	public void setDelay(float time) {
		this.timer = -time;
	}
}

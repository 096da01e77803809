/*
 * Bursts one small square actor per atlas region outward in a spinning arc that then falls and
 * fades. Each child runs its own action timeline and removes itself at the end. act removes the
 * whole group once no children are left.
 */
package com.galravo.effects;

import com.galravo.actors.TextureActor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;

public class BubbleBurstEffect extends Group {

    public BubbleBurstEffect(Array<TextureAtlas.AtlasRegion> regions) {

        float dir=1f;

        for (int i=0; i < regions.size; i++) {
            TextureActor child = new TextureActor(regions.get(i), 67.3684f, 67.3684f);
            child.setOrigin(child.getWidth()/2f, child.getHeight()/2f);

            this.addActor(child);

            // Flipped before use, so region 0 goes left (-1), region 1 goes right, and the pieces
            // keep alternating.
            dir *= -1f;

            // The first two pieces fly 30% farther. Piece 0 ends about 481.7 left, from -1.3 ×
            // (67.37 + 101.05 + 202.11), and about 269.8 down, from 1.3 × 2 × 80.84 − 480.
            float mul=(i<2) ? 1.3f : 1f;

            DelayAction delay = Actions.delay(0.05f);
            RotateByAction spin = Actions.rotateBy(540f, 0.6f);
            MoveByAction sideStep = Actions.moveBy(dir*mul*67.3684f, 0f, 0.15f);
            MoveByAction rise =            Actions.moveBy(0f, mul*80.84209f, 0.15f);
            MoveByAction arc=            Actions.moveBy(mul*dir*101.0526f, mul*80.84209f, 0.15f);
            MoveByAction fall=            Actions.moveBy(mul*dir*202.1052f, -480f, 0.5f);
            AlphaAction fade = Actions.alpha(0f,0.1f);
            RemoveActorAction removal = Actions.removeActor();


            // Spin and side step run alongside the 0.9 s chain of rise, arc, fall and fade. The
            // removal waits for that chain, so a piece is already invisible when it is taken off,
            // 0.95 s after the burst starts.
            ParallelAction flight = Actions.parallel(spin, sideStep, Actions.sequence(rise, arc, fall, fade));
            SequenceAction lifetime = Actions.sequence(delay, flight, removal);

            child.addAction(lifetime);


        }



    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // With no regions this is true on the first frame, so an empty burst removes itself at
        // once.
        if (!this.hasChildren()) {
            this.remove();
        }




    }
}

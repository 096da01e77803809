/*
 * Plays a one-pass sprite animation lasting hitDelay seconds. A third of the way in, it reports
 * every cell of the match to the cell listener exactly once.
 */
package com.galravo.effects;

import com.galravo.events.GameListener;
import com.galravo.events.GridPosition;
import com.galravo.events.MatchList;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;

public class DelayedHitEffect extends SpriteAnimationActor {


    private double elapsed;
    private GridPosition cell;
    private MatchList cells;
    private GameListener.CellListener listener;
    private static float hitDelay=0.6f;



    public DelayedHitEffect(Array<Sprite> frames, GridPosition cell, MatchList cells, GameListener.CellListener listener, GameListener.CompletionListener finishListener) {
        // Frame time is hitDelay split over the frames, so the whole pass lasts 0.6 s whatever the
        // frame count.
        super(frames, hitDelay/frames.size, 1);
        this.listener = listener;
        this.setFinishListener(finishListener);
        elapsed = 0f;
        this.cell = cell;
        this.cells = cells;
    }

    @Override
    public void act(float delta) {
        elapsed+= delta;

        if (elapsed > hitDelay/3f && listener != null) {
            for (GridPosition cell : this.cells) {
                listener.onCellHit(cell.col, cell.row);
            }
            // Nulling the listener stops later frames from reporting the cells again. The hit
            // lands once elapsed passes 0.2 s.
            listener=null;
        }

        super.act(delta);
    }
}

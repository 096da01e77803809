/*
 * Plays a thunder sprite strip across a row. As time passes, it reports the cells hit, spreading
 * left and right from the struck cell, to the cell listener, each column once. After one pass the
 * strip fades out, calls the completion listener and detaches itself. The group then removes
 * itself on its next act.
 */
package com.galravo.effects;

import com.galravo.events.GameListener;
import com.galravo.events.GridPosition;
import com.galravo.events.MatchList;
import com.galravo.utils.Initializer;
import com.galravo.utils.Interpolations;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ThunderEffect extends Group {

    private SpriteAnimationActor thunder;
	private MatchList struck;
	private GridPosition cell;
	private int columnCount;
	private GameListener.CellListener listener;
	private double elapsed;
	private MatchList seedCells;

    public ThunderEffect(GridPosition cell, int columnCount, int rowCount, GameListener.CellListener listener, GameListener.CompletionListener completionListener) {

        this.columnCount = columnCount;
        this.thunder = new SpriteAnimationActor(Initializer.AnimationAssets.getSprites("thunder"), 0.045f, 1);

        this.thunder.setSize(640f, 174f);
        this.thunder.setFadeOut(0f, 0.1f);
        this.thunder.setFinishListener(completionListener);

        this.addActor(thunder);
        this.setSize(thunder.getWidth(), thunder.getHeight());

        this.listener = listener;
        this.elapsed=0f;
        this.cell = cell;
        this.seedCells = new MatchList();
        this.seedCells.add(cell);
        this.struck = new MatchList();
        // Seeding with the start cell keeps the sweep from reporting it.
        this.struck.add(cell);
    }



    @Override
    public void act(float delta) {
        this.elapsed += delta;

        if (listener != null) {
        	int leftSpan = this.cell.col;
        	if (leftSpan > 0) {
	        	// The left sweep starts at the cell's column and changes by -col over 0.1 s per
	        	// column, so from column 3 it takes 0.3 s. Each new rounded column found in
	        	// neither struck list is recorded and reported.
	        	float leftPosition = Interpolations.interpolate(this.elapsed, leftSpan, -(leftSpan), leftSpan * 0.1f);

	        	int leftCol = Math.round(leftPosition);
	        	if (!this.struck.matches(new GridPosition(leftCol, this.cell.row))) {
	        		this.struck.add(new GridPosition(leftCol, this.cell.row));
	        		listener.onCellHit(leftCol, this.cell.row);
	        	}
        	}

	    	// Counts the columns to the right of the cell, up to the last one. It is zero at the
	    	// right edge, which skips the right sweep.
	    	int rightSpan = (this.columnCount - 1) - this.cell.col;
	    	if (rightSpan > 0) {
	        	float rightPosition = Interpolations.interpolate(this.elapsed,this.cell.col, rightSpan, rightSpan * 0.1f);

	        	int rightCol = Math.round(rightPosition);
	        	if (!this.struck.matches(new GridPosition(rightCol, this.cell.row))) {
	        		this.struck.add(new GridPosition(rightCol, this.cell.row));
	        		listener.onCellHit(rightCol, this.cell.row);
	        	}
	        }
        }


        // The strip removes itself after its fade, so this ends the effect once that fade
        // finishes.
        if (!this.thunder.hasParent()) {
            this.remove();
        }

        super.act(delta);
    }
}

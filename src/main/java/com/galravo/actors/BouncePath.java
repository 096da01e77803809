package com.galravo.actors;

import com.galravo.events.Tile;
import com.galravo.utils.Initializer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Aiming guide: dots step along the shot direction and bounce off the side walls. Drawing stops at
 * the first dot where the parent's isBubbleAt returns true, so the parent must be a
 * BubbleBoard.
 */
public class BouncePath extends Actor {
	private int pointCount = 12;
	private float vx, vy;
	private float px, py;
	private float angle = 0f;
	
	private float pointSize = 24;
	
	private TextureRegion pointRegion;
	
	public void extendPath() {
		// The loop starts at 1, so this draws at most 23 dots instead of 11.
		pointCount = 24;
	}
	
	public void setPointType(Tile.TileType type) {
		pointRegion = Initializer.playAtlas.findRegion("point_" + Tile.nameOf(type));
	}
	
	/**
	 * Angle in radians, 0 pointing up. Each step is 28 units and the first dot sits 27 from the
	 * actor. The start uses getX/getY as they are now, so set the position first.
	 */
	public void setAngle(float angle) {
		this.angle = angle;
		
		this.vx = -28f * (float)Math.sin(angle);
		this.vy =  28f * (float)Math.cos(angle);
		
		this.px = getX() - 27f * (float)Math.sin(angle);
		this.py = getY() + 27f * (float)Math.cos(angle);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(pointRegion == null) return;
		
		// Alpha is the smaller of the actor's alpha and parentAlpha.
		batch.setColor(getColor().r, getColor().g, getColor().b, !(getColor().a > parentAlpha) ? getColor().a : parentAlpha);
		
		float x = px;
		float y = py;
		float vx = this.vx;
		float vy = this.vy;

		for (int i=1; i<pointCount; i++) {
			// bound x.
			
			x += vx;
			
			// 33.6842 is half a 67.3684 cell. Dot centers stay within [33.6842, 606.3158] of a
			// 640-wide board.
			if(x - 33.6842f < 0) {
				vx = -vx;
				x = 33.6842f;
			}
			
			if(x + 33.6842f > 640f) {
				vx = -vx;
				x = 606.3158f;
			}
			
			y += vy;
			
			if(((BubbleBoard)getParent()).isBubbleAt(x - pointSize/2, y - pointSize/2)) {
				break;
			}
			
			batch.draw(pointRegion, x - pointSize/2, y - pointSize/2);
		}
	}

}

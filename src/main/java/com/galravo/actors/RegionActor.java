/*
 * Actor that draws one texture region over its bounds, rotated about its origin; a null region
 * draws nothing and leaves the actor 0 by 0.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class RegionActor extends Actor {

	protected TextureRegion region;
	
	public RegionActor(TextureRegion region) {
		float width = 0, height = 0;
		if(region != null) {
			width = region.getRegionWidth();
			height = region.getRegionHeight();
		}
		setRegion(region, width, height);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The alpha used is the smaller of the actor's own alpha and parentAlpha, e.g. 1 and 0.5
		// give 0.5.
		batch.setColor(getColor().r, getColor().g, getColor().b, !(getColor().a > parentAlpha) ? getColor().a : parentAlpha);
		if (region != null)
			batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1, 1, getRotation());
	}
	
	/**
	 * Changes only the image and keeps the current size, unlike the three-argument version.
	 */
	public void setRegion(TextureRegion region) {
		this.region = region;
	}
	
	public void setRegion(TextureRegion region, float width, float height) {
		this.region = region;
		super.setSize(width, height);
	}

}

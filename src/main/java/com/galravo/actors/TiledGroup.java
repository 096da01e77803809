/*
 * Fills a width by height area with copies of one region laid out from the bottom-left, adding one
 * more row or column when the size is not an exact multiple, and clips the overhang when drawing.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Tiles the image to cover the given area,
 * clipping whatever lies outside of it.
 */
public class TiledGroup extends Group {

	public TiledGroup (TextureRegion texture, float width, float height) {
		float tileWidth = texture.getRegionWidth();
		float tileHeight = texture.getRegionHeight();
		// Rounds up, e.g. width 100 with 32-wide tiles gives 3, and since 96 < 100 the count
		// becomes 4.
		int columns = (int)(width/tileWidth);
		if (columns * tileWidth < width) {
			columns++;
		}
		int rows = (int)(height/tileHeight);
		if (rows * tileHeight < height) {
			rows++;
		}
		for(int y=0; y < rows; y++) {
			for(int x=0; x < columns; x++) {
				RegionActor sprite = new RegionActor(texture);
				sprite.setPosition(x*tileWidth, y*tileHeight);
				addActor(sprite);
			}
		}
		setSize(width, height);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Flushing first draws sprites already queued before the clip area is set, so they are not
		// cut by it.
		batch.flush();
		clipBegin(getX(), getY(), getWidth(), getHeight());
		super.draw(batch, parentAlpha);
		clipEnd();
	}
	
}

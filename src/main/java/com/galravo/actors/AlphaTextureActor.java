package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class AlphaTextureActor extends TextureActor {

    public AlphaTextureActor(TextureRegion region) {
        super(region);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Alpha is the smaller of the actor's alpha and parentAlpha, so a faded parent caps it.
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a > parentAlpha ? parentAlpha : getColor().a);
        // Drawn at the region's pixel size; the actor's size and scale are not used.
        if (region != null) batch.draw(region, getX(), getY());
    }

    @Override
    protected void sizeChanged() {
        // Size is not drawn, so a resize keeps the position instead of re-centring.
    }
}

/*
 * Draws a region stretched to the actor's size and keeps a stored center so that resizing grows or
 * shrinks the actor around it. positionChanged records the center, and sizeChanged moves the actor
 * back around it and puts the origin at the middle.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TextureActor extends Actor {

    private float centerX, centerY;
    protected TextureRegion region;

    public TextureActor(TextureRegion region) {
        super();
        setRegion(region);
    }

    public TextureActor(TextureRegion textureRegion, float width, float height) {
        super();
        setRegionSize(textureRegion, width, height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a > parentAlpha ? parentAlpha : getColor().a);
        // Scale is folded into the drawn size and scale 1 is passed, so scaling extends right and
        // up from x and y rather than about the origin.
        float drawWidth = getWidth() * getScaleX();
        float drawHeight = getHeight() * getScaleY();
        if (region != null) { batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), drawWidth,
                drawHeight, 1, 1, getRotation()); }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // This setPosition calls positionChanged, which recomputes the same center from the new
        // position and size.
        super.setPosition(centerX - getWidth() / 2, centerY - getHeight() / 2);
        super.setOrigin(getWidth() / 2, getHeight() / 2);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();

        centerX = getX() + getWidth() / 2;
        centerY = getY() + getHeight() / 2;
    }

    public void setRegion(TextureRegion region) {
        this.region = region;

        if (this.region != null) {
            // The center comes from the current position and the new size, so the resize below
            // keeps the bottom-left corner fixed: at (100, 100) a 40x40 region replaced by 20x20
            // stays at (100, 100). An odd width, halved as an integer, shifts it by half a pixel.
            centerX = getX() + region.getRegionWidth() / 2;
            centerY = getY() + region.getRegionHeight() / 2;

            super.setSize(this.region.getRegionWidth(), this.region.getRegionHeight());
        }
    }

    /**
     * Like setRegion but with a given size; a null region leaves the size unchanged.
     */
    public void setRegionSize(TextureRegion region, float width, float height) {
        this.region = region;

        if (this.region != null) {
            centerX = getX() + width / 2;
            centerY = getY() + height / 2;

            super.setSize(width, height);
        }
    }
}

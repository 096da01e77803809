/*
 * Draws one line of text with a BitmapFont, sized at construction to the measured layout.
 * Alignment decides whether the actor's x is the text's left edge, center or right edge; y is the
 * bottom of the text.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class LabelActor extends Actor {

    private String text;
    private BitmapFont font = null;
    GlyphLayout layout = new GlyphLayout();
    private Alignment alignment;

    private float centerX, centerY;
    private float textWidth, fontScale;

    public LabelActor(String text, BitmapFont font) {
        configure(text, font, Alignment.Left);
    }

    public LabelActor(String text, BitmapFont font, Alignment alignment){
        configure(text, font, alignment);
    }

    private void configure(String text, BitmapFont font, Alignment alignment){
        this.text = text;
        this.font = font;
        this.alignment = alignment;

        setColor(1F,1F,1F,1F);

        // Measured with the font's scale at this moment.
        layout.setText(this.font, text);

        centerX = getX() + layout.width /2;
        centerY = getY() + layout.height /2;

        textWidth = layout.width;
        fontScale = font.getScaleX();

        // Only set here; setText re-measures the layout, which draw uses for alignment, but leaves
        // the actor's size as it was.
        super.setSize(layout.width, layout.height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // The color goes on the font object itself, so it stays there for the font's next user.
        font.setColor(getColor().r, getColor().g, getColor().b, getColor().a > parentAlpha ? parentAlpha : getColor().a);
        float x = getX();
        float y = getY();

        if(alignment == Alignment.Center){
            x -= layout.width / 2;
        }else if(alignment == Alignment.Right){
            x -= layout.width;
        }

        // BitmapFont treats y as the top of the text, so adding the layout height puts the text's
        // bottom at the actor's y.
        font.draw(batch, text, x, y + layout.height);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();

        centerX = getX() + getWidth() / 2;
        centerY = getY() + getHeight() / 2;
    }

    public void setText(String text){
        this.text = text;
        layout.setText(font, text);
    }

    public enum Alignment{
        Left,
        Right,
        Center
    }
}

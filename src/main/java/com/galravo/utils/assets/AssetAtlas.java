package com.galravo.utils.assets;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * A view of an atlas loaded by the AssetManager: it shares that atlas's textures and regions,
 * which the AssetManager keeps owning and disposes.
 */
public class AssetAtlas extends TextureAtlas {
    public AssetAtlas(TextureAtlas loaded) {
        getTextures().addAll(loaded.getTextures());
        getRegions().addAll(loaded.getRegions());
    }

    public AtlasRegion getRegion(String name) {
        return findRegion(name);
    }

    public Array<Sprite> getAnimation(String name) {
        return createSprites(name);
    }
}

/*
 * Takes nine texture atlases from GameApp.assets into static fields and offers lookups into some
 * of them through small nested classes. init must run only after the asset manager has finished
 * loading these files, because AssetManager.get throws for a file that is not loaded. Before init
 * every field is null, so each nested getter would throw a NullPointerException.
 */
package com.galravo.utils;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import com.galravo.monsterbubble.GameApp;

/**
 * Holds the texture atlases once GameApp.assets has loaded them; init fills them. The AssetManager
 * keeps owning and disposes them.
 */
public class Initializer {
    public static TextureAtlas menuAtlas;
    public static TextureAtlas playAtlas;
    public static TextureAtlas buttonAtlas;
    public static TextureAtlas animationAssets;
    public static TextureAtlas iconAssets;
    public static TextureAtlas bubbleAtlas;
    public static TextureAtlas batAssets;
    public static TextureAtlas towerAssets;
    public static TextureAtlas chefAssets;

    public static void init() {
        menuAtlas = atlas("home_screen.pak");
        playAtlas = atlas("play_screen.pak");
        // Field names and file names do not line up, so go by the file named here; buttonAtlas,
        // for example, comes from dialog_screen.pak.
        buttonAtlas = atlas("dialog_screen.pak");
        animationAssets = atlas("main_effect.pak");
        iconAssets = atlas("level_screen.pak");
        bubbleAtlas = atlas("main_icon.pak");
        batAssets = atlas("bat.pak");
        towerAssets = atlas("tower.pak");
        chefAssets = atlas("people.pak");
    }

    private static TextureAtlas atlas(String fileName) {
        return GameApp.assets.get(fileName, TextureAtlas.class);
    }

    /**
     * Each nested class reads its atlas field at call time, so it sees whatever init stored last;
     * findRegion returns null for an unknown name.
     */
    public static class MenuAtlas {
        public static AtlasRegion getRegion(String name) {
            return menuAtlas.findRegion(name);
        }
    }

    /**
     * findRegions returns every region with that name, ordered by index, which suits animation
     * frames.
     */
    public static class TowerAssets {
        public static Array<AtlasRegion> getRegions(String name) {
            return towerAssets.findRegions(name);
        }
    }

    public static class ButtonAtlas {
        public static AtlasRegion getRegion(String name) {
            return buttonAtlas.findRegion(name);
        }
    }

    /**
     * Despite its name, this class reads from playAtlas.
     */
    public static class AssetLoader {
        public static AtlasRegion getRegion(String name) {
            return playAtlas.findRegion(name);
        }
    }

    public static class ChefAssets {
        public static AtlasRegion getRegion(String name) {
            return chefAssets.findRegion(name);
        }
    }

    /**
     * Unlike findRegion, createSprites builds new Sprite objects on each call, so callers can
     * change them without affecting one another.
     */
    public static class AnimationAssets {
        public static Array<Sprite> getSprites(String name) {
            return animationAssets.createSprites(name);
        }
    }
}

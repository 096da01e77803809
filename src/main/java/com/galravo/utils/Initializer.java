package com.galravo.utils;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import com.galravo.monsterbubble.GameApp;
import com.galravo.utils.assets.AssetAtlas;

/**
 * Holds the texture atlases once GameApp.assets has loaded them; init fills them.
 */
public class Initializer {
    public static AssetAtlas menuAtlas;
    public static AssetAtlas assetLoader;
    public static AssetAtlas buttonAtlas;
    public static AssetAtlas animationAssets;
    public static AssetAtlas iconAssets;
    public static AssetAtlas assets;
    public static AssetAtlas batAssets;
    public static AssetAtlas towerAssets;
    public static AssetAtlas chefAssets;

    public static void init() {
        menuAtlas = atlas("home_screen.pak");
        assetLoader = atlas("play_screen.pak");
        buttonAtlas = atlas("dialog_screen.pak");
        animationAssets = atlas("main_effect.pak");
        iconAssets = atlas("level_screen.pak");
        assets = atlas("main_icon.pak");
        batAssets = atlas("bat.pak");
        towerAssets = atlas("tower.pak");
        chefAssets = atlas("people.pak");
    }

    private static AssetAtlas atlas(String fileName) {
        return new AssetAtlas(GameApp.assets.get(fileName, TextureAtlas.class));
    }

    public static class MenuAtlas {
        public static AtlasRegion getRegion(String name) {
            return menuAtlas.getRegion(name);
        }
    }

    public static class TowerAssets {
        public static Array<AtlasRegion> getRegions(String name) {
            return towerAssets.findRegions(name);
        }
    }

    public static class ButtonAtlas {
        public static AtlasRegion getRegion(String name) {
            return buttonAtlas.getRegion(name);
        }

        public static AtlasRegion region(String name) {
            return buttonAtlas.getRegion(name);
        }
    }

    public static class AssetLoader {
        public static AtlasRegion getRegion(String name) {
            return assetLoader.getRegion(name);
        }

        public static AtlasRegion region(String name) {
            return assetLoader.getRegion(name);
        }
    }

    public static class ChefAssets {
        public static AtlasRegion getRegion(String name) {
            return chefAssets.getRegion(name);
        }
    }

    public static class AnimationAssets {
        public static Array<Sprite> getSprites(String name) {
            return animationAssets.getAnimation(name);
        }
    }
}

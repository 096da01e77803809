/*
 * Checks the start path: one frame after the surface arrives the loading screen is current, then
 * the main menu opens with its six buttons and its music playing.
 */
package com.galravo;

import static org.junit.Assert.*;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.galravo.actors.ActionButton;
import com.galravo.core.SoundManager;
import com.galravo.play.MainMenuStage;
import org.junit.Test;

/** The start (also the README's start command): from the activity's start to the main menu. */
public class StartTest extends GameRun {
    @Test
    public void loadsBehindTheLoadingScreenAndOpensTheMainMenu() {
        surface();
        frames(1);
        assertEquals("LoadingScreen", ScreenManagerName());
        Stage menu = toMainMenu();
        assertTrue(menu instanceof MainMenuStage);
        StringBuilder buttons = new StringBuilder();
        // Each name gets a leading space, so each contains check below needs a name to begin
        // there; "btn_action", for example, cannot match inside a longer name that ends with it.
        for (ActionButton b : all(ActionButton.class)) buttons.append(' ').append(regionName(b));
        System.out.println("[start] screen reached: " + ScreenManagerName() + "; buttons:" + buttons);
        for (String b : new String[] {"btn_campaign", "btn_action", "btn_rate", "btn_achieve", "btn_leaderboard", "btn_setting"})
            assertTrue(b, buttons.toString().contains(" " + b));
        // AssetManager.get throws if the music was never loaded, so this line also checks that it
        // was loaded.
        assertTrue(GameApp.assets.get("sounds/menu_background1.ogg", Music.class).isPlaying());
    }

    static String regionName(Image image) {
        // Assumes a TextureRegionDrawable holding an AtlasRegion; any other drawable throws a
        // ClassCastException.
        return ((AtlasRegion) ((TextureRegionDrawable) image.getDrawable()).getRegion()).name;
    }

    private String ScreenManagerName() {
        return com.galravo.core.ScreenManager.getInstance().getGame().getScreen().getClass().getSimpleName();
    }
}

/*
 * Shows a splash logo and a random tip while all game assets are queued on the shared asset
 * manager, then moves to the main menu once loading completes. show first loads the tip font
 * synchronously so the label can be built at once, then queues atlases, sounds, backgrounds and
 * fonts. render advances the asset manager each frame. The first time loading is complete, it runs
 * the initializer, finishes sound setup and calls onEnter. The screen uses its own Stage, so the
 * base class scene stays null.
 */
package com.galravo.screens;

import com.galravo.actors.RegionActor;
import com.galravo.core.ScreenManager;
import com.galravo.core.SoundManager;
import com.galravo.utils.Initializer;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.Arrays;
import java.util.List;

public class LoadingScreen extends BaseScreen {

    /**
     * Has a world at least 640 by 960 that may extend up to 1150 high on taller displays.
     */
    private Stage stage;
    /**
     * Makes the hand-off in render run once, even though the asset manager keeps reporting
     * completion on every later frame.
     */
    private boolean started = false;
    private TextureAtlas splashPak;
    private Texture helpBg;

    public LoadingScreen() {
        stage = new Stage(new ExtendViewport(640, 960, 640, 1150));
        setup();
    }

    public void setup() {

    }

    @Override
    public void show() {
        splashPak = new TextureAtlas(Gdx.files.internal("logo.pak"));
        Image logo = new Image(splashPak.findRegion("splash"));
        // Centers the logo across the 640-wide world and raises it 100 units above the vertical
        // center. The other elements are placed relative to its Y.
        logo.setPosition((640 - logo.getWidth()) / 2, (stage.getHeight() - logo.getHeight())/2 + 100);
        stage.addActor(logo);

        helpBg = new Texture(Gdx.files.internal("backgrounds/loading_help_bg.png"));
        RegionActor loadingBg = new RegionActor(new TextureRegion(helpBg));
        // Placed 110 units below the logo's bottom edge, so the tip label at 100 below sits 10
        // units above it.
        loadingBg.setPosition((640 - loadingBg.getWidth()) / 2, logo.getY() - 110);
        stage.addActor(loadingBg);

        // load basic screen assets to display loading screen
        BitmapFontLoader.BitmapFontParameter fontParam = new BitmapFontLoader.BitmapFontParameter();
        fontParam.minFilter = Texture.TextureFilter.Linear;
        fontParam.magFilter = Texture.TextureFilter.Linear;
        GameApp.assets.load("fonts/fb_username.fnt", BitmapFont.class, fontParam);
        // Blocks until the font is ready so the tip label below can use it immediately. It also
        // finishes anything else already in the queue.
        GameApp.assets.finishLoading();

        List<String> tips = Arrays.asList(
                "Monsters are coming! Alex needs your help to shoot the monsters!",
                "Plan your every shoot accurately cause moves are limited",
                "Let beat the devils with brave boy Alex to bring Pumpkins back!",
                "Monster Bubble is an all-new and super-addictive puzzler",
                "Enjoy new experienced popping with creative gameplay & story",
                "Monster Bubble has addictive gameplay & hundred of amusing levels",
                "Magic themed with ghost, monster, bat, pumpkin...",
                "Shoot carefully to past tricky obstacles: Rock, Balloon, Zombie...",
                "Play with Facebook friends: challenge & compare your score with them",
                "Global leaderboard to rank achieved Stars with other gamers",
                "Get special Achievements to master this game",
                "Special boosters to help you pass tricky levels",
                "Collect free coins & buy boosters in magic shop",
                "Support almost mobile & tablet devices with all resolution",
                "Like us on Facebook for the latest news: facebook.example/studio",
                "Fun & easy to play, challenging to master & get 3 stars on each level",
                "We will add more levels & update gameplay regularly",
                "Please send your feedback to Studio mail: feedback@studio.example",
                "6 naughty Monsters, brave boy Alex, Pumpkins, Pinky Ghost, Fun Bat"
        );
        // The bounds are inclusive, so any tip from index 0 to size-1 can be picked.
        int tipIndex = MathUtils.random(0, tips.size() - 1);
        BitmapFont font = GameApp.assets.get("fonts/fb_username.fnt", BitmapFont.class);
        // Sets scale 1 because the font asset is shared; onEnter sets it to 1 again before
        // leaving.
        font.getData().setScale(1f);
        Label.LabelStyle style = new Label.LabelStyle(font, new Color(1,1,1,1));
        Label loadingHelp = new Label(tips.get(tipIndex), style);
        loadingHelp.setWrap(true);
        // A wrap width of 550 leaves 45 units on each side of the 640-wide world once the label is
        // centered.
        loadingHelp.setWidth(550);
        loadingHelp.setHeight(125);
        loadingHelp.setPosition((640 - loadingHelp.getWidth()) / 2, logo.getY() - 100);
        stage.addActor(loadingHelp);

        // Uses default parameters, so atlases get no filter settings, unlike the fonts and
        // textures.
        TextureAtlasLoader.TextureAtlasParameter atlasParam = new TextureAtlasLoader.TextureAtlasParameter();
        // load screens' assets asynchronously
        GameApp.assets.load("home_screen.pak", TextureAtlas.class, atlasParam);
        GameApp.assets.load("play_screen.pak", TextureAtlas.class, atlasParam);
        GameApp.assets.load("dialog_screen.pak", TextureAtlas.class, atlasParam);
        GameApp.assets.load("main_effect.pak", TextureAtlas.class, atlasParam);
        GameApp.assets.load("level_screen.pak", TextureAtlas.class, atlasParam);
        GameApp.assets.load("main_icon.pak", TextureAtlas.class, atlasParam);
        GameApp.assets.load("bat.pak", TextureAtlas.class, atlasParam);
        GameApp.assets.load("tower.pak", TextureAtlas.class, atlasParam);
        GameApp.assets.load("people.pak", TextureAtlas.class, atlasParam);

        //load music & sound
        SoundManager.getInstance().loadPaths();

        //load backgrounds
        TextureLoader.TextureParameter txParam = new TextureLoader.TextureParameter();
        // Linear filtering is used when the backgrounds are scaled to different display sizes.
        txParam.minFilter = Texture.TextureFilter.Linear;
        txParam.magFilter = Texture.TextureFilter.Linear;
        GameApp.assets.load("backgrounds/home_bg.jpg", Texture.class, txParam);
        GameApp.assets.load("backgrounds/play_bg.jpg", Texture.class, txParam);

        //load fonts
        GameApp.assets.load("fonts/play_target.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/play_score.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/play_level.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/score_move.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/win_score.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/win_level.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/fntMission.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/fntLevelIcon.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/mission_level.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/play_move.fnt", BitmapFont.class, fontParam);

        // One font for each colored tile kind, named to match Type1 to Type6.
        GameApp.assets.load("fonts/Type1.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/Type2.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/Type3.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/Type4.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/Type5.fnt", BitmapFont.class, fontParam);
        GameApp.assets.load("fonts/Type6.fnt", BitmapFont.class, fontParam);
    }

    @Override
    public void render(float delta) {
        // Clears to white, where BaseScreen.render clears to black.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act();
        stage.draw();

        // update loads part of the queue on each call and returns true once the queue is empty.
        // The started flag limits the hand-off to the first such frame. SoundManager.load must
        // come after completion because it fetches the assets that loadPaths queued.
        if (GameApp.assets.update() && !started) {
            started = true;
            Initializer.init();
            SoundManager.getInstance().load();
            onEnter();
        }
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    // called once all queued assets are loaded; moves on to the main screen
    @Override
    public void onEnter() {
        // Restores the shared font's scale to 1 before other screens use it.
        GameApp.assets.get("fonts/fb_username.fnt", BitmapFont.class).getData().setScale(1f);
        ScreenManager.getInstance().show(ScreenManager.ScreenId.MAIN);
    }

    /**
     * Does not call the base version, which would dereference the unset scene. The logo and help
     * background that show() loaded are released with their actors; a later show() loads them
     * again.
     */
    @Override
    public void hide() {

        // Removes the actors before the textures they draw from are freed on the next lines.
        stage.clear();
        splashPak.dispose();
        helpBg.dispose();
    }

    @Override
    public void dispose() {

        // Disposes only this stage; assets loaded through GameApp.assets are not unloaded here.
        stage.dispose();
    }
}

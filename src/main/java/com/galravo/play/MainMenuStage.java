/*
 * Builds the home screen. A 640x960 menu group is centered in the stage and holds the bat, a
 * looping magic-line animation and two pulsing mode buttons. Campaign stores mode 3 and opens
 * level select; Action stores mode 0 and opens the action game. Corner buttons handle rating,
 * achievements and leaderboards, and a settings button spins and scales a panel with the sound,
 * music and share controls. Depending on launch_count, load may fade in a one-time help popup and
 * set a badge on its button; touchDown dismisses the popup through hideHelp. goBack exits the
 * game.
 */
package com.galravo.play;

import com.galravo.actors.ActionButton;
import com.galravo.actors.MusicButton;
import com.galravo.actors.RegionActor;
import com.galravo.actors.SoundButton;
import com.galravo.actors.TextureActor;
import com.galravo.core.ScreenManager;
import com.galravo.core.SoundManager;
import com.galravo.effects.SpriteAnimationActor;
import com.galravo.events.GameListener;
import com.galravo.utils.Effects;
import com.galravo.utils.Initializer;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class MainMenuStage extends GameStage {
    private Group helpPopup;
    private ActionButton achieveButton, rateButton;
    /**
     * True while a help popup is up; helpPopup is only meant to be touched while one of these
     * holds, and hideHelp clears both.
     */
    private boolean showAchieveHelp = false, showRateHelp = false;
    /**
     * Flipped on each settings tap; it picks the spin direction and whether the panel grows or
     * shrinks.
     */
    private boolean settingsOpen = false;
    private Group menuGroup;
    /**
     * Kept so addMagicLine can insert each new line behind the bat.
     */
    private RegionActor bat;

    public MainMenuStage() {
        ScreenManager.getInstance().getGame().trackScreen("Page_MainStage");
    }

    @Override
    public void load() {
        resetLayout();
        float desW = getWidth();
        // Extra stage size beyond the 640x960 design; halving it centers menuGroup, so 720x1280
        // gives (40, 160).
        float offX = getWidth() - 640;
        float offY = getHeight() - 960;
        SoundManager.getInstance().updateMusic(SoundManager.MusicScene.Menu, true);
        RegionActor bgActor = new RegionActor(new TextureRegion(GameApp.assets.get("backgrounds/home_bg.jpg", Texture.class)));
        // Centers the 760x1150 background on the stage in both axes.
        bgActor.setPosition(-(760 - desW) / 2, -(1150 - getHeight()) / 2);
        addActor(bgActor);

        menuGroup = new Group();
        menuGroup.setSize(640, 960);
        menuGroup.setPosition(offX / 2, offY / 2);
        addActor(menuGroup);

        // Create title and style
        TextureActor label_Title = new TextureActor(Initializer.menuAtlas.findRegion("title_game"));
        // Centered horizontally and raised by two thirds of the extra height; offY 320 puts it
        // near y = 910.
        label_Title.setPosition((getWidth() - label_Title.getWidth()) / 2, 697 + offY * 2 / 3);
        addActor(label_Title);
        Effects.applyEffect(label_Title, 0.07f);
        bat = new RegionActor(Initializer.menuAtlas.findRegion("bat"));
        bat.setPosition(60, 571);
        menuGroup.addActor(bat);
        addMagicLine();

        ScreenManager.getInstance().getGame().showBanner();
        System.out.println("Screen Design Width x Height 2:" + getWidth() + "," + getHeight());
        // Create play button and style
        ActionButton buttonCampaign = new ActionButton(Initializer.menuAtlas.findRegion("btn_campaign"));
        buttonCampaign.setPosition(188, 355);
        menuGroup.addActor(buttonCampaign);
        buttonCampaign.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // LevelSelectStage reads this mode as its preference key prefix, so campaign
                // progress lives under "3_…" keys.
                GameApp.prefs.putInteger("CurrentMode", 3);
                GameApp.prefs.flush();
                ScreenManager.getInstance().show(ScreenManager.ScreenId.LEVEL);
                ScreenManager.getInstance().getGame().trackEvent("MainStage", "LevelButton");
            }
        }));
        buttonCampaign.playPulse();
        // Create action button and style
        ActionButton buttonAction = new ActionButton(Initializer.menuAtlas.findRegion("btn_action"));
        buttonAction.setPosition(188, 216);
        menuGroup.addActor(buttonAction);
        buttonAction.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Mode 0 keeps action-game progress under separate "0_…" keys.
                GameApp.prefs.putInteger("CurrentMode", 0);
                GameApp.prefs.flush();
                ScreenManager.getInstance().show(ScreenManager.ScreenId.ACTION_GAME);
                ScreenManager.getInstance().getGame().trackEvent("MainStage", "ActionButton");
            }
        }));
        buttonAction.playPulse();

        if (showRateHelp || showAchieveHelp) {
            addActor(helpPopup);
            if (showRateHelp) {
                rateButton.setBadge(9999);
            } else {
                achieveButton.setBadge(9999);
            }
        }

        // Create rate button and style
        rateButton = new ActionButton(Initializer.menuAtlas.findRegion("btn_rate"));
        // Pinned to the top-left corner, just outside the left edge and 4 px below the top.
        rateButton.setPosition(-8, getHeight() - 4 - rateButton.getHeight());
        addActor(rateButton);
        rateButton.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().getGame().trackEvent("MainStage", "RateButton");
                // Only a true result from rateGame stores "dontshowagain", which blocks the rate
                // help below.
                if (ScreenManager.getInstance().getGame().rateGame()) {
                    GameApp.prefs.putBoolean("dontshowagain", true);
                    GameApp.prefs.flush();
                }
            }
        }));
        // Create achievement button and style
        achieveButton = new ActionButton(Initializer.menuAtlas.findRegion("btn_achieve"));
        // Placed two button widths in from the right edge, left of the leaderboard button.
        achieveButton.setPosition(getWidth() - achieveButton.getWidth() * 2 - 8, getHeight() - 4 - achieveButton.getHeight());
        addActor(achieveButton);
        achieveButton.setAction(Actions.run(

                new Runnable() {
                    @Override
                    public void run() {
                        // random(6) spans 0..6, so about one tap in seven shows an interstitial.
                        if (MathUtils.random(6) == 1) {
                            ScreenManager.getInstance().getGame().showInterstitial(4);
                        }
                        ScreenManager.getInstance().getGame().trackEvent("MainStage", "Achievement");
                        ScreenManager.getInstance().getGame().showAchievements();
                    }
                }));
        // Create leaderboard button and style
        ActionButton buttonLeaderboard = new ActionButton(Initializer.menuAtlas.findRegion("btn_leaderboard"));
        buttonLeaderboard.setPosition(getWidth() - buttonLeaderboard.getWidth() - 4, getHeight() - 4 - buttonLeaderboard.getHeight());
        addActor(buttonLeaderboard);
        buttonLeaderboard.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (MathUtils.random(6) == 1) {
                    ScreenManager.getInstance().getGame().showInterstitial(4);
                }
                ScreenManager.getInstance().getGame().trackEvent("MainStage", "Leaderboard");
                ScreenManager.getInstance().getGame().showLeaderboards();
            }
        }));

        // Create settings button and style
        final Group settingsGroup = new Group();
        Image image = new Image(Initializer.menuAtlas.findRegion("setting_bg"));
        image.setOrigin(Align.center);
        settingsGroup.addActor(image);
        settingsGroup.setSize(image.getWidth(), image.getHeight());
        // With a bottom-left origin and scale 0, the panel is invisible until the first tap and
        // grows out from its bottom-left corner.
        settingsGroup.setOrigin(Align.bottomLeft);
        // Offset by half the extra stage size, so the panel stays aligned with the centered menu
        // group.
        settingsGroup.setPosition(-60 + offX / 2, -80 + offY / 2);
        settingsGroup.setScale(0f);
        SoundButton soundButton = new SoundButton(Initializer.menuAtlas.findRegion("btn_sound"), Initializer.menuAtlas.findRegion("btn_sound_off"));
        soundButton.setPosition(64, 294);
        settingsGroup.addActor(soundButton);
        MusicButton musicButton = new MusicButton(Initializer.menuAtlas.findRegion("btn_music"), Initializer.menuAtlas.findRegion("btn_music_off"));
        musicButton.setPosition(147, 262);
        settingsGroup.addActor(musicButton);
        ActionButton shareButton = new ActionButton(Initializer.menuAtlas.findRegion("btn_share"));
        shareButton.setPosition(199, 195);
        settingsGroup.addActor(shareButton);
        shareButton.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().getGame().trackEvent("MainStage", "Facebook");
                ScreenManager.getInstance().getGame().shareGame();
            }
        }));
        addActor(settingsGroup);

        final ActionButton buttonOption = new ActionButton(Initializer.menuAtlas.findRegion("btn_setting"));
        buttonOption.setPosition(-24, 90);
        // Opening spins the button +360 and closing spins it -360, so the direction shows the next
        // state.
        buttonOption.setSequence(Actions.sequence(Actions.parallel(Actions.rotateBy(-360, 0.3f))));
        addActor(buttonOption);
        // Rotation pivots on this point inside the button rather than its corner.
        buttonOption.setOrigin(74f, 69f);
        buttonOption.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                settingsOpen = !settingsOpen;
                if (settingsOpen) {
                    buttonOption.setSequence(Actions.sequence(Actions.parallel(Actions.rotateBy(360, 0.3f))));
                    settingsGroup.addAction(Actions.scaleTo(1, 1, 0.5f));
                } else {
                    buttonOption.setSequence(Actions.sequence(Actions.parallel(Actions.rotateBy(-360, 0.3f))));
                    settingsGroup.addAction(Actions.scaleTo(0, 0, 0.5f));
                }
            }
        }));

        //Help popup
        // Help Achievement
        if (GameApp.prefs.getInteger("launch_count", 0) == 4 && GameApp.prefs.getBoolean("IsHelpAchievement", true)) {
            GameApp.prefs.putBoolean("IsHelpAchievement", false);
            GameApp.prefs.flush();
            ArrayList<String> content = new ArrayList<String>();
            content.add("View special Achievements");
            content.add("and your Ranking in game");
            // The popup sits 140 px below the button it describes.
            createHelp(250, achieveButton.getY() - 140, content);
            showAchieveHelp = true;
        } else if (GameApp.prefs.getInteger("launch_count", 0) >= 6 && GameApp.prefs.getBoolean("IsHelpRate", true) && !GameApp.prefs.getBoolean("dontshowagain")) {
            GameApp.prefs.putBoolean("IsHelpRate", false);
            GameApp.prefs.flush();
            ArrayList<String> content = new ArrayList<String>();
            content.add("Rate this game to unlock");
            content.add("Friendly Player achievement");
            createHelp(20, rateButton.getY() - 140, content);
            showRateHelp = true;
        }
        // Rate help sets a 9999 badge on the rate button. Achievement help clears the badges on
        // the leaderboard button and sets the 9999 badge on the achievement button, which its
        // popup points at.
        if (showRateHelp || showAchieveHelp) {
            addActor(helpPopup);
            if (showRateHelp) {
                rateButton.setBadge(9999);
            } else {
                achieveButton.setBadge(9999);
                buttonLeaderboard.clearBadge();
            }
        }
    }

    private void addMagicLine() {
        SpriteAnimationActor magicLine = new SpriteAnimationActor(Initializer.animationAssets.createSprites("line_magic_home"), 0.06f, 1);
        magicLine.setPosition(58, 414);
        // Each run of the animation waits 2 s before it plays.
        magicLine.setDelay(2f);
        // Inserting before the bat keeps the line drawn underneath it.
        menuGroup.addActorBefore(bat, magicLine);
        // Restart the animation each time it finishes
        magicLine.setFinishListener(new GameListener.CompletionListener() {
            @Override
            public void onComplete() {
                // Each finished run builds a fresh actor with the same 2 s delay, so the effect
                // repeats for the life of the screen.
                addMagicLine();
            }
        });
    }

    private void createHelp(float x, float y, ArrayList<String> content) {
        helpPopup = Effects.createPopup(x, y, content);
        // Starts fully transparent, then fades to opaque over 0.2 s.
        helpPopup.setColor(1, 1, 1, 0);
        helpPopup.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1, 0.2f)));
    }

    @Override
    public void goBack() {
        // Back on the home screen leaves the game rather than moving to another screen.
        ScreenManager.getInstance().getGame().exitGame();
    }

    @Override
    public void onBack() {
    }

    protected void hideHelp(float fromX, float fromY) {
        if (showRateHelp || showAchieveHelp) {
            // The fade takes 0.2 s before removal. The flags clear at once, so touches during the
            // fade do not queue another fade.
            helpPopup.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    helpPopup.remove();
                }
            })));
            showRateHelp = false;
            showAchieveHelp = false;
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // unprojectTouch runs first, so touchPos holds this touch before hideHelp reads it. Any touch
        // dismisses the help.
        unprojectTouch(screenX, screenY);
        hideHelp(touchPos.x, touchPos.y);
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Keeps touchPos in stage coordinates for the release as well as the press.
        unprojectTouch(screenX, screenY);
        return super.touchUp(screenX, screenY, pointer, button);
    }

    private void unprojectTouch(int screenX, int screenY) {
        // The camera turns screen pixels into stage coordinates in place inside touchPos.
        getCamera().unproject(touchPos.set(screenX, screenY, 0));
    }
}

/*
 * Builds a paged level-select screen for the mode stored under the "CurrentMode" preference.
 * Per-level preferences decide which icons are unlocked and how many stars they show. 112 icons
 * are laid out on 7 pages of 16, and the view scrolls to the page holding the highest unlocked
 * level. load must run first: it resets the layout, switches music, forces level 1 active for the
 * mode and then builds the grid. Tapping an icon stores its number as the mode's current level and
 * opens the arcade game screen.
 */
package com.galravo.play;

import com.galravo.actors.ActionButton;
import com.galravo.actors.LevelIcon;
import com.galravo.actors.PagedScrollGroup;
import com.galravo.actors.RegionActor;
import com.galravo.core.ScreenManager;
import com.galravo.core.SoundManager;
import com.galravo.utils.Initializer;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class LevelSelectStage extends GameStage {

    private Group levelGroup;
    /**
     * Prefix for every per-level preference key; mode 3 and level 5 give "3_Active5", "3_Star5"
     * and "3_CurrentLevel".
     */
    private int mode;
    private float offsetX;

    public LevelSelectStage() {
        ScreenManager.getInstance().getGame().trackScreen("Page_LevelStage");
    }

    @Override
    public void load() {
        resetLayout();
        SoundManager.getInstance().updateMusic(SoundManager.MusicScene.Menu, true);
        mode = GameApp.prefs.getInteger("CurrentMode", 0);
        // First level will be always active
        if (!GameApp.prefs.getBoolean(mode + "_Active1", false)) {
            // Flushing before buildLevelGrid means the loop below already reads level 1 as
            // unlocked.
            GameApp.prefs.putBoolean(mode + "_Active1", true);
            GameApp.prefs.flush();
        }
        buildLevelGrid();
    }

    private void buildLevelGrid() {
        levelGroup = new Group();
        addActor(levelGroup);
        float desW = getWidth();
        // Margin that centers a 640-wide design in the stage; a 720-wide stage gives 40.
        offsetX = (getWidth() - 640) / 2;
        RegionActor bgActor = new RegionActor(new TextureRegion(GameApp.assets.get("backgrounds/play_bg.jpg", Texture.class)));
        // Centers the 760-wide background; a 640-wide stage puts it at x = -60.
        bgActor.setPosition(-(760 - desW) / 2, 100);
        levelGroup.addActor(bgActor);
        RegionActor footer = new RegionActor(Initializer.playAtlas.findRegion("footer"));
        footer.setPosition(-60, 0);
        levelGroup.addActor(footer);

        // build level table
        float off = (getHeight() - 960) / 3;
        // off is a third of the height beyond 960, and offX centers the 589-wide 4-column grid; a
        // 720x1080 stage gives off 40, offX 65.5 and a scroller y of 290.
        float offX = (getWidth() - 589) / 2;
        Table levelTable = new Table();
        // Seven pages of one stage width each, matching 112 levels / 16 per page.
        levelTable.setWidth(7 * desW);
        levelTable.bottom().left();
        // Create scroll pane and style
        PagedScrollGroup scroller = new PagedScrollGroup();
        levelGroup.addActor(scroller);
        scroller.setPages(levelTable, 13f);
        scroller.setPosition(0, 210 + off * 2);
        System.out.println("Scroller position:" + scroller.getY());
        scroller.setWidth(7 * desW);
        int maxUnlockLevel = 1;
        Group pageGroup = null;
        for (int i = 1; i <= 112; i++) {
            // Position within the page, 0..15; a new page group starts at levels 1, 17, 33 and so
            // on.
            int modulus = (i - 1) % 16;
            if (modulus == 0) {
                pageGroup = new Group();
                pageGroup.setSize(desW, 960);
                levelTable.add(pageGroup).width(desW);
            }
            boolean unlocked = GameApp.prefs.getBoolean(mode + "_Active" + i, false);
            int star = GameApp.prefs.getInteger(mode + "_Star" + i, 0);
            if (unlocked) {
                // Since i only increases, this ends as the highest unlocked level number.
                maxUnlockLevel = i;
            }
            // Level 1 is always shown unlocked, even if its preference is missing.
            if (i <= 1) {
                unlocked = true;
            }
            LevelIcon actor = new LevelIcon(i, star, unlocked);
            // Columns step 154 px and rows fill from the top down; level 1 lands at (offX, 512)
            // and level 16 at (offX + 462, 110).
            actor.setPosition(modulus % 4 * 154 + offX, (3 - modulus / 4) * 134 + 110);
            pageGroup.addActor(actor);
            final int fLevel = i;
            actor.setAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameApp.prefs.putInteger(mode + "_CurrentLevel", fLevel);
                    GameApp.prefs.flush();
                    ScreenManager.getInstance().show(ScreenManager.ScreenId.ARCADE_GAME);
                }
            }));
        }
        // Page index of the highest unlocked level; level 16 gives page 0 and level 17 gives page
        // 1, so the first page needs no scroll.
        int page = (maxUnlockLevel - 1) / 16;
        if (page > 0) {
            scroller.scrollToPage(page);
        }
        levelTable.setPosition(0, 0);
        // Create home button and style
        ActionButton buttonHome = new ActionButton(Initializer.buttonAtlas.findRegion("btn_home_win"));
        buttonHome.setPosition(-5, getHeight() - buttonHome.getHeight() - 5);
        buttonHome.setAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().show(ScreenManager.ScreenId.MAIN);
                // MathUtils.random(2) returns 0, 1 or 2, so about one return in three shows an
                // interstitial.
                if (MathUtils.random(2) == 1) {
                    ScreenManager.getInstance().getGame().showInterstitial(4);
                }

            }
        }));
        addActor(buttonHome);
        // random(8) spans 0..8, so about one build in nine shows an interstitial.
        if (MathUtils.random(8) == 3) {
            ScreenManager.getInstance().getGame().showInterstitial(4);
        }
        ScreenManager.getInstance().getGame().showBanner();
    }

    @Override
    public void goBack() {
        ScreenManager.getInstance().show(ScreenManager.ScreenId.MAIN);
        if (MathUtils.random(2) == 1) {
            ScreenManager.getInstance().getGame().showInterstitial(4);
        }
    }

    @Override
    public void onBack() {
    }
}

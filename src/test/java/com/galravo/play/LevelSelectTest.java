/*
 * Checks the level select's paged scroller: the page it opens on, how swipes and scrollToPage
 * settle, which icons accept touches, the stars drawn on icons, and the ways out to the main menu.
 * The pages group sits at x = -640 × page index, so its x tells the current page. The page
 * indicators are children of the scroller, and the one for the current page carries the
 * page_active region.
 */
package com.galravo.play;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.galravo.actors.LevelIcon;
import com.galravo.actors.PagedScrollGroup;
import com.galravo.actors.RegionActor;
import com.galravo.monsterbubble.GameApp;
import java.util.List;
import org.junit.Test;

public class LevelSelectTest extends CampaignRun {

    @Test
    public void opensOnThePageOfTheHighestUnlockedLevelSwipesAndPlaysOnlyUnlockedLevels() {
        toMainMenu();
        // Levels 2 to 20 are unlocked, so level 20 is the highest unlocked level.
        for (int i = 2; i <= 20; i++) GameApp.prefs.putBoolean("3_Active" + i, true);
        GameApp.prefs.putInteger("3_Star2", 2);
        levelSelect();
        List<LevelIcon> icons = all(LevelIcon.class);
        assertEquals(112, icons.size());
        Group pages = icons.get(0).getParent().getParent();
        Group scroller = pages.getParent();
        assertEquals(8, scroller.getChildren().size);
        assertEquals("page_active", name(get(scroller.getChildren().get(1), "region")));
        // The select opens on page index 1, the page holding level 20, not on the first page.
        assertEquals(-640, pages.getX(), 1);
        assertEquals(Touchable.enabled, icons.get(19).getTouchable());
        // Icon 19 (level 20) takes touches, and icon 20 (level 21, locked) does not.
        assertEquals(Touchable.disabled, icons.get(20).getTouchable());
        assertEquals(2, activeStars(icons.get(1)));
        assertEquals(0, activeStars(icons.get(2)));

        // A 300-pixel drag to the left moves exactly one page, from -640 to -1280.
        swipe(-300);
        assertEquals(-1280, pages.getX(), 1);
        assertEquals("page_active", name(get(scroller.getChildren().get(2), "region")));
        tap(icons.get(40));
        frames(60);
        // Icon 40 (level 41) is locked, so the tap leaves the level select in place.
        assertTrue(stage() instanceof LevelSelectStage);
        swipe(300);
        ShadowLevelData.next = level(10, ROCKS);
        tap(icons.get(19));
        until("campaign", () -> stage() instanceof ArcadeStage);
        // Opening level 20 records it as the current campaign level.
        assertEquals(20, GameApp.prefs.getInteger("3_CurrentLevel", 0));
    }

    @Test
    public void homeAndBackReturnToTheMainMenu() {
        toMainMenu();
        levelSelect();
        tapButton("btn_home_win");
        assertTrue(stage() instanceof MainMenuStage);
        levelSelect();
        // Key code 4 is Android's back key.
        stage().keyDown(4);
        assertTrue(stage() instanceof MainMenuStage);
    }

    @Test
    public void aDragDuringTheSettleAndAScrollFromAnotherPageEndOnAPage() {
        toMainMenu();
        levelSelect();
        Group pages = all(LevelIcon.class).get(0).getParent().getParent();
        // The first swipe starts a settle animation. The second touch comes 4 frames later, in the
        // middle of that settle, and drags after 5 more frames.
        stage().touchDown(300, 400, 0, 0);
        stage().touchDragged(0, 400, 0);
        stage().touchUp(0, 400, 0, 0);
        frames(4);
        stage().touchDown(300, 400, 0, 0);
        frames(5);
        stage().touchDragged(0, 400, 0);
        stage().touchUp(0, 400, 0, 0);
        frames(40);
        // The two swipes together move the pages from page 0 to page 2, never to a point between
        // pages.
        assertEquals(-1280, pages.getX(), 1);
        ((PagedScrollGroup) pages.getParent()).scrollToPage(3);
        frames(70);
        assertEquals(-1920, pages.getX(), 1);
    }

    private void swipe(int dx) {
        stage().touchDown(300, 400, 0, 0);
        // A single drag event carries the whole movement, followed by the release at the same
        // point.
        stage().touchDragged(300 + dx, 400, 0);
        stage().touchUp(300 + dx, 400, 0, 0);
        frames(40);
    }

    private int activeStars(Group icon) {
        int n = 0;
        for (Actor a : icon.getChildren())
            if (a instanceof RegionActor && name(get(a, "region")).equals("win_star_active")) n++;
        return n;
    }
}

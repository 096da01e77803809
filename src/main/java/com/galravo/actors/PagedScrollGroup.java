/*
 * A group for a row of pages, each one stage-width wide, with a dot per page marking the current
 * one. setPages needs the group on a stage; it lays out dots centered at dotY, adds the content
 * above them and installs a capture listener that drags the content with the finger and, on
 * release, snaps it to a page in 0.3 s and updates the dots. The drag start, content start and
 * drag offset are shared between the three touch callbacks.
 */
package com.galravo.actors;

import com.galravo.utils.Initializer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;
import java.util.List;

public class PagedScrollGroup extends Group {
    private Group content;

    private float dragStartX = 0;
    private float contentStartX;
    private float dragOffset = 0;

    private List<TextureActor> dots;

    private final int swipeThreshold = 100;
    private final int dotSpacing = 10;

    public void setPages(Group pagesGroup, float dotY) {

        content = pagesGroup;

        // The page count is the content width over the stage width, rounded; 2400 over 800 gives
        // 3.
        int pageCount = Math.round(content.getWidth()/ getStage().getWidth());

        dots = new ArrayList<TextureActor>(pageCount);

        // Every dot is measured with the inactive region's width; three 20 px dots with 10 px gaps
        // take 80 px, so on an 800 px stage the first starts at 360.
        float dotsWidth = (dotSpacing * (pageCount-1)) + (Initializer.iconAssets.findRegion("page_inactive").getRegionWidth() * pageCount);
        float startX = (getStage().getWidth() - dotsWidth)/2;

        for(int i = 0; i < pageCount; i++) {
            TextureActor dot;

            if(i == 0) dot = new TextureActor(Initializer.iconAssets.findRegion("page_active"));
            else dot = new TextureActor(Initializer.iconAssets.findRegion("page_inactive"));

            dot.setPosition(startX + (i*(dot.getWidth()+dotSpacing)), dotY);

            addActor(dot);
            dots.add(dot);
        }

        // Added after the dots, so the content draws over them and is hit first.
        addActor(pagesGroup);

        setTouchable(Touchable.enabled);
        // A capture listener sees touches before the pages' own actors, so a drag works over
        // buttons too.
        addCaptureListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                dragStartX = x;
                // A settle still running from the last drag stops here, so it adds nothing to this one.
                content.clearActions();
                contentStartX = content.getX();
                // Returning true keeps this listener receiving the drag and release of this touch.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // With a stage 800 wide, content starting at -800 and a drag of -150, shiftX
                // becomes -650 and the target is round(-1600 / 800) * 800 = -1600, the third page.
                float shiftX = -dragOffset;
                boolean didSwipe = true;

                // Moves under 30 px count as a tap and return to the start, as do moves of 30 to
                // 100 px; past the first page it returns to 0; past the last page the drag is
                // undone; more than 100 px adds the rest of a page width.
                if (Math.abs(dragOffset) < 30){ didSwipe = false; }
                else if (contentStartX + dragOffset > 0){ shiftX = -(contentStartX+dragOffset); }
                else if (contentStartX + dragOffset < -(content.getWidth() - getStage().getWidth())){ shiftX = -dragOffset; }
                else if (dragOffset > swipeThreshold) { shiftX = getStage().getWidth() - dragOffset; }
                else if (dragOffset < -swipeThreshold) { shiftX = -(getStage().getWidth() + dragOffset); }

                // The content settles on the page nearest to where the move would end, also when a
                // drag began while an earlier settle was still moving it.
                content.addAction(Actions.sequence(
                        Actions.moveTo(Math.round((content.getX() + shiftX) / getStage().getWidth()) * getStage().getWidth(), content.getY(), 0.3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The page index is the content's distance from 0 in stage widths.
                                int page = Math.round(Math.abs(content.getX()) / getStage().getWidth());

                                for(int i = 0; i < dots.size(); i++) {
                                    if(i == page) dots.get(i).setRegion(Initializer.iconAssets.findRegion("page_active"));
                                    else dots.get(i).setRegion(Initializer.iconAssets.findRegion("page_inactive"));
                                }
                            }
                        })
                ));

                // Reset so a later touch without a drag reads an offset of 0 and counts as a tap.
                dragOffset = 0;

                // Stopping the event keeps the pages' actors from getting this release, so a swipe
                // does not fire a click under the finger.
                if(didSwipe) event.stop();
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                dragOffset = x - dragStartX;
                content.setPosition(contentStartX + dragOffset, content.getY());
            }
        });
    }

    /**
     * The target x is -pageIndex times the stage width; the move starts after 0.1 s and takes 0.8
     * s, and the dots are updated once it ends.
     */
    public void scrollToPage(int pageIndex) {
        content.addAction(Actions.sequence(
                Actions.delay(0.1f),
                Actions.moveTo(-pageIndex*getStage().getWidth(),content.getY(),0.8f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        int page = Math.round(Math.abs(content.getX())/getStage().getWidth());

                        for(int i = 0; i < dots.size(); i++) {
                            if(i == page) dots.get(i).setRegion(Initializer.iconAssets.findRegion("page_active"));
                            else dots.get(i).setRegion(Initializer.iconAssets.findRegion("page_inactive"));
                        }
                    }
                })
        ));
    }
}

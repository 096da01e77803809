package com.galravo.actions;

import com.galravo.utils.Interpolations;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Same two-phase motion as WobbleMoveAction, except y first dips dipDepth below the start
 * and x covers a quarter of the distance in the settle phase.
 */
public class WobbleAction extends TemporalAction {

    private float startX, startY;
    private float targetX, targetY;
    private float dipDepth, settleTime;

    public static WobbleAction create(float targetX, float targetY) {
        WobbleAction action = new WobbleAction();
        action.targetX = targetX;
        action.targetY = targetY;
        return action;
    }

    @Override
    protected void update(float percent) {
        float x, y;

        if (getTime() <= settleTime) {
            x = Interpolations.linear(getTime(), startX, (targetX - startX) / 4, settleTime);
            y = Interpolations.easeOut(getTime(), startY, -dipDepth, settleTime);
        } else {
            x = Interpolations.linear(getTime() - settleTime, startX + (targetX - startX) / 4,
                    (targetX - startX) * 3 / 4, getDuration() - settleTime);
            y = Interpolations.easeIn(getTime() - settleTime, startY-dipDepth,
                    targetY - (startY-dipDepth), getDuration() - settleTime);
        }

        actor.setPosition(x, y);
    }

    @Override
    protected void begin() {
        startX = target.getX();
        startY = target.getY();

        // Initial settle time
        dipDepth = MathUtils.random(40, 90);
        // A dipDepth of 40 to 90 gives a settle phase of about 0.13 to 0.3 s; for example,
        // 60 gives 0.2 s.
        settleTime = 0.2f * dipDepth / 60.0f;

        // This equals |targetY - startY + 2 * dipDepth| / 350. For example, startY 100,
        // targetY 400 and a dip of 60 give 420 / 350 = 1.2 s.
        float t = Math.abs((targetY-(startY-dipDepth)+dipDepth)/350.0f);
        // A target about two dips below the start would give a duration shorter than the settle
        // phase, so the fall after the dip takes at least as long as the dip.
        setDuration(Math.max(t, 2 * settleTime));
    }
}

package com.galravo.actions;

import com.galravo.utils.Interpolations;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Moves the actor to the target in two phases over a fixed 1.3 s. In the settle phase x moves
 * linearly and y eases out by riseHeight above the start. After that, y eases in toward
 * targetY.
 */
public class WobbleMoveAction extends TemporalAction {

    private float startX, startY;
    private float targetX, targetY;
    private float riseHeight, settleTime;

    public static WobbleMoveAction create(float targetX, float targetY) {
        WobbleMoveAction action = new WobbleMoveAction();
        action.targetX = targetX;
        action.targetY = targetY;
        return action;
    }

    @Override
    protected void update(float percent) {
        float x, y;

        // The phase is chosen from elapsed seconds, not percent, so settleTime must stay below the
        // 1.3 s duration.
        if (getTime() <= settleTime) {
            x = Interpolations.linear(getTime(), startX, (targetX - startX) / 2, settleTime);
            y = Interpolations.easeOut(getTime(), startY, riseHeight, settleTime);
        } else {
            x = Interpolations.linear(getTime() - settleTime, startX + (targetX - startX) / 2,
                    (targetX - startX) / 2, getDuration() - settleTime);
            y = Interpolations.easeIn(getTime() - settleTime, startY + riseHeight,
                    targetY - (startY + riseHeight), getDuration() - settleTime);
        }

        actor.setPosition(x, y);
    }

    @Override
    protected void begin() {
        startX = target.getX();
        startY = target.getY();

        // Initial settle time
        riseHeight = MathUtils.random(450, 500);
        // A riseHeight of 450 to 500 gives a settle phase of 0.45 to 0.5 s; for example, 480
        // gives 0.48 s.
        settleTime = 0.5f * riseHeight / 500.0f;

        setDuration(1.3f);
    }
}

package com.galravo.play;

import com.galravo.events.LevelData;
import java.lang.reflect.Field;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** No level file ships: LevelData.loadLevel takes the test's level instead, under the number asked for. */
@Implements(value = LevelData.class, isInAndroidSdk = false)
public class ShadowLevelData {
    static LevelData next;
    @RealObject private LevelData real;

    @Implementation
    protected void loadLevel(int levelNumber, int worldId) throws IllegalAccessException {
        for (Field f : LevelData.class.getFields()) f.set(real, f.get(next));
        real.levelNumber = levelNumber;
    }
}

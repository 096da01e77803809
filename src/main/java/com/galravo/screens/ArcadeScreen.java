/*
 * Hosts the arcade gameplay stage and passes an app pause to the stage's onBack handler.
 */
package com.galravo.screens;

import com.galravo.play.ArcadeStage;

public class ArcadeScreen extends BaseScreen {
    public ArcadeScreen(){
        scene = new ArcadeStage();
    }

    @Override
    public void pause() {
        scene.onBack();
    }
}

/*
 * Hosts the action gameplay stage and passes an app pause to the stage's onBack handler.
 */
package com.galravo.screens;

import com.galravo.play.ActionStage;

public class ActionScreen extends BaseScreen {
    public ActionScreen(){
        scene = new ActionStage();
    }
    @Override
    public void pause() {
        scene.onBack();
    }
}

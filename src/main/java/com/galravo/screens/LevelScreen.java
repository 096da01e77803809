/*
 * Hosts the level selection stage. An app pause calls the stage's back handler, and resume does
 * nothing.
 */
package com.galravo.screens;

import com.galravo.play.LevelSelectStage;

public class LevelScreen extends BaseScreen{

    public LevelScreen(){
        scene = new LevelSelectStage();
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {
        scene.onBack();
    }
}

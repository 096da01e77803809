/*
 * Hosts the main menu stage; unlike the gameplay screens, an app pause does nothing.
 */
package com.galravo.screens;

import com.galravo.play.MainMenuStage;

public class MainScreen extends BaseScreen{

    public MainScreen(){
        scene = new MainMenuStage();

    }

    @Override
    public void pause() {
    }
}

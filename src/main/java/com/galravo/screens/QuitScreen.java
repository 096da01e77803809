/*
 * Closes the app through Gdx.app.exit as soon as the screen is shown.
 */
package com.galravo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;

public class QuitScreen extends ScreenAdapter {

    public QuitScreen() {
    }

    @Override
    public void show() {
        Gdx.app.exit();
    }
}

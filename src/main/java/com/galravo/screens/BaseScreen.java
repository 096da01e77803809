/*
 * Runs one GameStage per screen. show loads the stage and makes it the input receiver with the
 * back key captured. render clears to black, then steps and draws the stage. hide releases input
 * and focus. Subclasses must assign scene in their constructor, because every callback uses it.
 */
package com.galravo.screens;

import com.galravo.play.GameStage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

public abstract class BaseScreen implements Screen{
    protected GameStage scene = null;

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        scene.act(delta);
        scene.draw();
    }

    @Override
    public void resize(int width, int height) {
        scene.getViewport().update(width, height, true);
    }

    @Override
    public void show() {
        scene.load();
        Gdx.input.setInputProcessor(scene);
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Empty hook that subclasses may override; LoadingScreen uses it to leave.
     */
    public void onEnter(){
    }

    @Override
    public void hide() {
        scene.unfocusAll();
        Gdx.input.setInputProcessor(null);
        Gdx.input.setCatchBackKey(false);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        scene.dispose();

    }

}

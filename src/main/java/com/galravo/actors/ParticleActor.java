/*
 * Scene actor wrapping a particle effect loaded from a file, with its images taken from the given
 * atlas. act advances the effect and draw renders it. setPosition moves the effect itself, not the
 * actor, so the actor's own x and y are not changed by it.
 */
package com.galravo.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ParticleActor extends Actor {

	ParticleEffect effect = new ParticleEffect();
	
	public ParticleActor(String path, TextureAtlas atlas) {
		effect.load(Gdx.files.internal(path), atlas);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		effect.draw(batch);
	}
	
	@Override
	public void act(float delta) {
		effect.update(delta);
	}
	
	@Override
	public void setPosition(float x, float y) {
		effect.setPosition(x, y);
	}
	
}

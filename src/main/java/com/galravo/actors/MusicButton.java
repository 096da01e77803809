/*
 * Toggle button for background music whose icon follows the music setting. On a tap it flips the
 * setting in SoundManager, swaps the icon and tells SoundManager to update the music for the game
 * scene when the button's stage is a GameBase, otherwise for the menu scene.
 */
package com.galravo.actors;

import com.galravo.core.SoundManager;
import com.galravo.utils.Initializer;
import com.galravo.play.GameBase;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class MusicButton extends ActionButton {

	private TextureRegion onRegion;
	private TextureRegion offRegion;
	
	public MusicButton() {
		// The starting icon is picked from the current setting so it is right before any tap.
		super(SoundManager.getInstance().isMusicOn() ? Initializer.buttonAtlas.findRegion("btn_music") : Initializer.buttonAtlas.findRegion("btn_music_off"));
		onRegion = Initializer.buttonAtlas.findRegion("btn_music");
		offRegion = Initializer.buttonAtlas.findRegion("btn_music_off");
		addToggleAction();
	}

	public MusicButton(TextureRegion onRegion, TextureRegion offRegion) {
		super(SoundManager.getInstance().isMusicOn() ? onRegion : offRegion);
		this.onRegion = onRegion;
		this.offRegion = offRegion;
		addToggleAction();
	}

	private void addToggleAction() {
		setAction(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						SoundManager.getInstance().toggleMusic();
						setIcon(SoundManager.getInstance().isMusicOn() ? onRegion : offRegion);
						// The scene passed to updateMusic is decided by the stage the button is on
						// at the time of the tap.
						if(getStage() instanceof GameBase)
							SoundManager.getInstance().updateMusic(SoundManager.MusicScene.Play, SoundManager.getInstance().isMusicOn());
						else 
							SoundManager.getInstance().updateMusic(SoundManager.MusicScene.Menu, SoundManager.getInstance().isMusicOn());
					}
				})
		);
	}
	

}

/*
 * Toggle button for sound effects: the icon starts from the current sound setting, and each tap
 * flips that setting in SoundManager and shows the matching icon.
 */
package com.galravo.actors;

import com.galravo.core.SoundManager;
import com.galravo.utils.Initializer;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class SoundButton extends ActionButton {

	private TextureRegion onRegion;
	private TextureRegion offRegion;

	public SoundButton() {
		// The first icon follows the current setting so the button is right before any tap.
		super(SoundManager.getInstance().isSoundOn() ? Initializer.buttonAtlas.findRegion("btn_sound") : Initializer.buttonAtlas.findRegion("btn_sound_off"));
		this.onRegion = Initializer.buttonAtlas.findRegion("btn_sound");
		this.offRegion = Initializer.buttonAtlas.findRegion("btn_sound_off");
		addToggleAction();
	}
		
	public SoundButton(TextureRegion onRegion, TextureRegion offRegion) {
		super(SoundManager.getInstance().isSoundOn() ? onRegion : offRegion);
		this.onRegion = onRegion;
		this.offRegion = offRegion;
		addToggleAction();
	}

	private void addToggleAction() {
		setAction(
				Actions.run(
					new Runnable() {
						@Override
						public void run() {
							SoundManager.getInstance().toggleSound();
							// The icon is read back from SoundManager after toggling, so it shows
							// the state now in effect.
							setIcon(SoundManager.getInstance().isSoundOn() ? onRegion : offRegion);
						}
					}
				)
		);
	}
	
}

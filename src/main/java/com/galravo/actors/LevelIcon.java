/*
 * Level-select button: an inactive level shows a locked icon and takes no touches, while an active
 * one shows its icon, a particle glow, the level number and three stars lit by the rating.
 * setAction adds a touch listener; each tap plays a click, grows and fades the icon, runs the
 * given action, then after a second snaps the icon back to its size and full opacity.
 */
package com.galravo.actors;

import com.galravo.core.SoundManager;
import com.galravo.utils.Initializer;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

public class LevelIcon extends Group  {

	private Runnable action;
	private SoundManager.SoundEffect clickSound = SoundManager.SoundEffect.Click;
	
	private TextureActor icon;
	
	/**
	 * ratings is compared with 1, 2 and 3 in turn, so 0 or less lights no star and anything from 3
	 * up lights all three.
	 */
	public LevelIcon(int num, int ratings, boolean active) {
		
		if(!active) {
			setTouchable(Touchable.disabled);

			icon = new TextureActor(Initializer.iconAssets.findRegion("icon_level_inactive"), 127f, 154f);
			// The group takes the icon's size so the label and stars below can be placed relative
			// to it.
			setSize(icon.getWidth(), icon.getHeight());
			addActor(icon);

		} else {
			setTouchable(Touchable.enabled);
			
			icon = new TextureActor(Initializer.iconAssets.findRegion("icon_level_active"), 127f, 154f);
			setSize(icon.getWidth(), icon.getHeight());
			addActor(icon);


			// animation.
			
			ParticleActor light = new ParticleActor("effects/ligh_magic_level.p", Initializer.playAtlas);
			light.setPosition(25, 75);
			addActor(light);
			
			// number.
			
			LabelActor label = new LabelActor(num + "", GameApp.assets.get("fonts/fntLevelIcon.fnt", BitmapFont.class), LabelActor.Alignment.Center);
			
			// Puts the number at the horizontal middle of the icon, 39 units above its bottom.
			label.setPosition(getWidth() / 2f, 39f);
			
			addActor(label);
			
			// stars.
			
			RegionActor star;
			
			if(ratings >= 1) {
				star = new RegionActor(Initializer.buttonAtlas.findRegion("win_star_active"));
			} else {
				star = new RegionActor(Initializer.buttonAtlas.findRegion("win_star_grey"));
			}

			star.setSize(32, 30);
			star.setPosition(8f, -2f);
			
			addActor(star);
			
			if(ratings >= 2) {
				star = new RegionActor(Initializer.buttonAtlas.findRegion("win_star_active"));
			} else {
				star = new RegionActor(Initializer.buttonAtlas.findRegion("win_star_grey"));
			}

			star.setSize(32, 30);
			// The middle star sits 10 units lower than the two outer stars, which are at -2.
			star.setPosition((getWidth() - star.getWidth()) / 2f, -12f);

			addActor(star);			

			if(ratings >= 3) {
				star = new RegionActor(Initializer.buttonAtlas.findRegion("win_star_active"));
			} else {
				star = new RegionActor(Initializer.buttonAtlas.findRegion("win_star_grey"));
			}
			
			star.setSize(32, 30);
			star.setPosition(getWidth() - star.getWidth() - 8, -2f);

			addActor(star);			
	
		}
	}

	public void setAction(RunnableAction runnable) {
		// The Runnable is kept so runAction can put it back on the RunnableAction before each tap
		// reuses that same action object.
		action = runnable.getRunnable();
		
		addListener(new InputListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// A stopped event means another listener has already handled the tap, so the
				// action is not run.
				if(!event.isStopped())
					runAction(runnable);
			}
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning true claims the touch, which scene2d needs before it delivers touchUp
				// to this listener.
				return true;
			}
		});
	}
	
	private void runAction(RunnableAction runnable) {
		SoundManager.getInstance().playSound(clickSound);
		
		// Drops the animation of an earlier tap that has not finished, so the icon's size and
		// alpha restart from the current values.
		icon.clearActions();
		
		// Seven times the icon size, e.g. 889 x 1078 for a 127 x 154 icon.
		// The size is the group's, which keeps the icon's own while a tap's enlarge still runs.
		float growWidth = getWidth() * 7f;
		float growHeight = getHeight() * 7f;
		
		runnable.setRunnable(action);
		
		this.icon.addAction(Actions.sequence(
				Actions.parallel(
						Actions.sizeBy(growWidth, growHeight, 0.4f), 
						Actions.alpha(0.2f, 0.4f)
				),	
				runnable, 
				Actions.delay(1), 
				Actions.sizeTo(getWidth(), getHeight()), 
				Actions.alpha(1))
		);
	}
	
	
}

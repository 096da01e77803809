/*
 * Abstract scene2d Stage base for screens. It uses an ExtendViewport at least 640x960 and at most
 * 760x1150, and it routes the back key through goBack to onBack, which is empty by default.
 */
package com.galravo.play;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public abstract class GameStage extends Stage implements InputProcessor 
{
	protected State state;
	protected Vector3 touchPos = new Vector3();

	enum State
	{
		None,
		Wait, 
		Finish, 
		Pause,
		GameOver,
		Mission,
		Shop
	}
	
	public GameStage()
	{
		super(new ExtendViewport(640, 960, 760, 1150));
	}
	
	public abstract void load();
	
	public void onBack()
	{
		
	}
	
	public void goBack()
	{
		onBack();
	}
	
	public void resetLayout()
	{
		clear();
	}
	
	@Override
	public boolean keyDown(int keycode) 
	{
		if(keycode == Input.Keys.BACK)
		{
			goBack();
		}
		
		// Returns false, so the back key is not consumed.
		return false;
	}	
}

package com.galravo.play;

import com.galravo.actors.ActionButton;
import com.galravo.actors.AlphaTextureActor;
import com.galravo.actors.LabelActor;
import com.galravo.actors.RegionActor;
import com.galravo.actors.SectorActor;
import com.galravo.actors.TextureActor;
import com.galravo.core.ScreenManager;
import com.galravo.core.SoundManager;
import com.galravo.events.LevelData;
import com.galravo.events.Tile;
import com.galravo.utils.Effects;
import com.galravo.utils.assets.AssetLoader;
import com.galravo.utils.assets.ButtonAtlas;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ActionStage extends GameBase
{
	//---------------------------------------------------
	// UI components
	//---------------------------------------------------
	private Group boardGroup;
	private Group hudGroup;
	private PolygonSpriteBatch starBatch;
	private LabelActor scoreLabel;
	private LabelActor coinLabel;
	private LabelActor levelLabel;
	private SectorActor starBar;
	private TextureActor cloud;
	private TextureActor footer;
	private RegionActor star1;
	private RegionActor star2;
	private RegionActor star3;
	private ActionButton pauseButton;
	private ActionButton moveButton;
	private ActionButton lineButton;
	private ActionButton magicButton;
	private TextureActor coinBg;
	private Group boosterGroup;

	//---------------------------------------------------
	// Stage control variables
	//---------------------------------------------------
	private int coins;

	private boolean isOver;
	private boolean lineUsed;
	private boolean moveUsed;
	private int starIndex;

	public ActionStage()
	{		
		ScreenManager.getInstance().getGame().logPage("Page_ActionStage");
	}

	@Override
	public void load()
	{
		super.load();

		ScreenManager.getInstance().getGame().onStageLoaded();
		
		// Both values are zero at the 640x960 base size and grow as the viewport extends; with H()
		// at 760, extraWidth is 120.
		final float extraHeight = I() - 960;
		final float extraWidth = H() - 640;
		
		TextureActor playBg = new TextureActor(new TextureRegion(GameApp.AssetManagerHolder.a("backgrounds/play_bg.jpg", Texture.class)));
		// With H() at 640 the background shifts left by 60; at 760 it sits at 0.
		final float bgOffsetX = -(760 - H())/2f;
		playBg.a_(bgOffsetX, 98);
		b(playBg);

		final TextureActor blurLeft = new TextureActor(AssetLoader.getRegion("blur_bg"));
		blurLeft.b(extraWidth/2f, I());
		blurLeft.a_(0, 0);
		b(blurLeft);

		final TextureActor blurRight = new TextureActor(AssetLoader.getRegion("blur_bg"));
		blurRight.b(extraWidth/2f, I());
		// The right panel starts where the centred 640-wide board ends, so the two panels fill the
		// side margins equally.
		blurRight.a_(640 + extraWidth/2f, 0);
		b(blurRight);

		//--------------------------------------------------
		// Init bubble board area
		//--------------------------------------------------
		boardGroup = new Group();
		boardGroup.b(640, 960);
		// Centres the board horizontally; with extraWidth 120 it starts at x = 60.
		boardGroup.a_(extraWidth/2f, 0);
		b(boardGroup);

		//--------------------------------------------------
		// Init heads-up display (points, coins, etc)
		//--------------------------------------------------
		hudGroup = new Group();
		hudGroup.b(640, 80);
		hudGroup.a_(extraWidth/2f, I() - hudGroup.x());
		b(hudGroup);

		TextureActor bg2 = new TextureActor(AssetLoader.getRegion("blur_bg2"));		
		bg2.b(H(), 80);
		// Shifted left by half the margin so the strip spans the full stage width from stage x =
		// 0.
		bg2.a_(-extraWidth/2f, 0);
		hudGroup.c(bg2);

		boosterGroup = new Group();
		boosterGroup.a_(588 + extraWidth/2f, 100);
		b(boosterGroup);

		TextureActor ds = new TextureActor(AssetLoader.getRegion("dialog_booster_bg"));
		boosterGroup.c(ds);

		magicButton = new ActionButton(AssetLoader.getRegion("btn_magic_open"), 68, 72);
		magicButton.a_(3, -1);		
		magicButton.a(4);
		boosterGroup.c(magicButton);
		magicButton.setAction(Actions.a(new Runnable()
		{
			@Override
			public void run() 
			{
				magicButton.a(Actions.d(0, 0.2f));
				// Slides the panel open to extraWidth/2 + 8; animateBoosterButtons slides it back
				// to 588 + extraWidth/2. With extraWidth 120 that is 68 open and 648 closed.
				boosterGroup.a(Actions.a(extraWidth/2f + 8, 96, 0.7f));
			}
		}));

		ActionButton colorButton = new ActionButton(AssetLoader.getRegion("btn_booster_color"));
		colorButton.a_(111, 17);
		boosterGroup.c(colorButton);
		colorButton.setAction(Actions.a(new Runnable()
		{
			@Override
			public void run() 
			{				
				// The coin balance is stored per game mode under "<mode index>_Coin". The colour
				// booster costs 10, boom 15, and line and move 20 each.
				if(coins >= 10)
				{
					coins -= 10;
					GameApp.Prefs.a(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.Prefs.a();
					boardView.useBooster(Tile.TileType.Color);

					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);
				}
				else
				{
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Fail);
				}

				// Every press closes the panel after 0.3 s, whether or not the booster was bought.
				animateBoosterButtons(0.3f);
			}
		}));

		ActionButton boomButton = new ActionButton(AssetLoader.getRegion("btn_booster_boom"));
		boomButton.a_(229, 17);
		boosterGroup.c(boomButton);
		boomButton.setAction(Actions.a(new Runnable()
		{
			@Override
			public void run() 
			{
				if(coins >= 15)
				{
					coins -= 15;
					GameApp.Prefs.a(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.Prefs.a();
					boardView.useBooster(Tile.TileType.Boom);

					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);
				}
				else
				{
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Fail);
				}

				animateBoosterButtons(0.3f);
			}
		}));

		lineButton = new ActionButton(AssetLoader.getRegion("btn_booster_line"));
		lineButton.a_(347, 17);
		boosterGroup.c(lineButton);
		lineButton.setAction(Actions.a(new Runnable()
		{
			@Override
			public void run() 
			{
				// Line and move boosters can be bought at most once while their flag is false; the
				// icon then switches to the disabled image.
				if(coins >= 20 && !lineUsed)
				{
					coins -= 20;
					GameApp.Prefs.a(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.Prefs.a();
					boardView.useLineBooster();
					lineUsed = true;
					lineButton.setIcon(AssetLoader.getRegion("btn_booster_line_disabled"));

					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);

				}
				else
				{
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Fail);
				}

				animateBoosterButtons(0.3f);
			}
		}));

		moveButton = new ActionButton(AssetLoader.getRegion("btn_booster_move"));
		moveButton.a_(463, 17);
		boosterGroup.c(moveButton);
		moveButton.setAction(Actions.a(new Runnable()
		{
			@Override
			public void run() 
			{
				if(coins >= 20 && !moveUsed)
				{
					coins -= 20;
					GameApp.Prefs.a(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					boardView.useMoveBooster();
					moveUsed = true;
					moveButton.setIcon(AssetLoader.getRegion("btn_booster_move_disabled"));

					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);
				}
				else
				{
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Fail);
				}	
				
				animateBoosterButtons(0.3f);
			}
		}));
	
		ActionButton magicCloseButton = new ActionButton(AssetLoader.getRegion("btn_magic"));
		magicCloseButton.a_(560, -10);
		magicCloseButton.d(4);
		boosterGroup.c(magicCloseButton);
		magicCloseButton.setAction(Actions.a(new Runnable()
		{
			@Override
			public void run() 
			{
				// Closes without the extra delay the booster buttons use.
				animateBoosterButtons(0f);
			}
		}));
		
		boardGroup.a(Touchable.enabled);

		//--------------------------------------------------
		// Init heads-up display (points, coins, etc)
		//--------------------------------------------------
		Group starGroup = new Group();
		// Moves the stars up by a third of the extra height; at 1150 high that is 190/3, about 63.
		starGroup.a_(0, -12 + extraHeight/3f);
		boardGroup.c(starGroup);
		starGroup.b(640, 47);
		
		TextureActor scoreBg = new TextureActor(AssetLoader.getRegion("score_bg"));
		scoreBg.a_(32, hudGroup.x() - 60);
		hudGroup.c(scoreBg);
		
		scoreLabel = new LabelActor("0", GameApp.AssetManagerHolder.a("fonts/play_score.fnt", BitmapFont.class));		
		scoreLabel.a_(scoreBg.u() + 86, scoreBg.v() + 18);
		hudGroup.c(scoreLabel);
		
		coinBg = new TextureActor(AssetLoader.getRegion("coin_bg"));
		coinBg.a_(402, hudGroup.x() - 60);
		hudGroup.c(coinBg);
		
		coinLabel = new LabelActor("0", GameApp.AssetManagerHolder.a("fonts/play_score.fnt", BitmapFont.class));		
		coinLabel.a_(coinBg.u() + 56, coinBg.v() + 18);
		hudGroup.c(coinLabel);
		
		pauseButton = new ActionButton(AssetLoader.getRegion("btn_pause"));
		pauseButton.a_(-37 + boardGroup.u(), 96);
		pauseButton.d(4);
		b(pauseButton);
		pauseButton.setAction(Actions.a(new Runnable()
		{
			@Override
			public void run() 
			{				
				pause();
			}
		}));
		
		TextureActor bar = new TextureActor(AssetLoader.getRegion("star_proccess_bg"));
		bar.a_(237, hudGroup.x() - 74);
		hudGroup.c(bar);
		
		starBatch = new PolygonSpriteBatch();
		starBar = new SectorActor(AssetLoader.getRegion("star_proccess_active"), -98, -162, starBatch);
		starBar.a_(239, hudGroup.x() - 72);
		hudGroup.c(starBar);
		
		star1 = new RegionActor(AssetLoader.getRegion("star_grey"));
		star1.c(star1.w()/2, star1.x()/2);
		hudGroup.c(star1);

		star2 = new RegionActor(AssetLoader.getRegion("star_grey"));
		star2.c(star2.w()/2, star2.x()/2);
		hudGroup.c(star2);

		star3 = new RegionActor(AssetLoader.getRegion("star_grey"));
		star3.c(star3.w()/2, star3.x()/2);
		hudGroup.c(star3);		
		
		levelLabel = new LabelActor("", GameApp.AssetManagerHolder.a("fonts/play_level.fnt", BitmapFont.class), LabelActor.Alignment.Center);		
		levelLabel.a_(320, hudGroup.x() - 27);
		hudGroup.c(levelLabel);
		
		//--------------------------------------------------
		// Init footer
		//--------------------------------------------------
		footer = new TextureActor(AssetLoader.getRegion("footer"));
		footer.a_(-extraWidth/2f, -2);
		b(footer);
		
		//--------------------------------------------------
		// Init cloud
		//--------------------------------------------------
		cloud = new AlphaTextureActor(ButtonAtlas.getRegion("cloud"));
		cloud.a_(bgOffsetX, 0);
		cloud.b(0, 0);
		b(cloud);

		//--------------------------------------------------
		// Start level
		//--------------------------------------------------
		start();
	}

	private void animateBoosterButtons(float delay)
	{
		magicButton.a(Actions.a(Actions.b(0.2f + delay), Actions.d(1, 0.3f)));
		boosterGroup.a(Actions.a(Actions.b(delay), Actions.a(588 + (H()-640)/2f, 100, 0.7f)));
	}
	
	@Override
	public void update(float dt) 
	{
		super.update(dt);
		
		scoreLabel.setText(score + "");
		coinLabel.setText(coins + "");
		
		
		//--------------------------------------------------
		// Show stars
		//--------------------------------------------------
		if(score >= level.star1 && starIndex == 0)
		{
			starIndex++;
			star1.setRegion(AssetLoader.getRegion("star_active"));
			Effects.pop(star1, 0.2f, 0.2f, 2);
		}
		else if(score >= level.star2 && starIndex == 1)
		{
			starIndex++;
			star2.setRegion(AssetLoader.getRegion("star_active"));
			Effects.pop(star2, 0.2f, 0.2f, 2);
		}
		else if(score >= level.star3 && starIndex == 2)
		{
			starIndex++;
			star3.setRegion(AssetLoader.getRegion("star_active"));
			Effects.pop(star3, 0.2f, 0.2f, 2);
		}
		
		// Bar fill in percent. star3 maps to 100/1.15, about 87, so a full bar needs 115% of
		// star3. With star3 = 1000, a score of 1000 gives about 86.96. star3 must be nonzero, or
		// the float division gives Infinity or NaN.
		float p = score*100f/(level.star3*1.15f);
	
		starBar.updateVertices(p);		
	}

	@Override
	protected void onWin() 
	{
		super.onWin();		
	}
	
	@Override
	protected void onLose() 
	{
		super.onLose();
	}
	
	@Override
	protected void onTimeout() 
	{
		
	}

	//---------------------------------------------------
	// stage general control section
	//---------------------------------------------------
	@Override
	public void pause() 
	{
		super.pause();	
	}

	@Override
	public void resume() 
	{
		super.resume();

		// The timer stays stopped after resuming while isReady(); onBoardIdle starts it again.
		if(isReady())
		{
			timerRunning = false;
		}
	}

	//---------------------------------------------------
	// stage level & controller section
	//---------------------------------------------------
	@Override
	protected void onTick() 
	{
		if(level.mode == LevelData.GameMode.Action)
		{
			// In Action mode the level label shows the remaining time instead of the level number.
			levelLabel.setText(Math.round(timeShown) + "");
		}
	}

	@Override
	protected void addScore(float x, float y, int points) 
	{
		super.addScore(x, y, points);
	}

	@Override
	protected void loadLevel() 
	{
		level = new LevelData();
		level.loadLevel(0, 0);
	}

	@Override
	protected void resetState() 
	{
		super.resetState();

		// Resetting the index lets the stars light again; closeOverlays turns them back to grey.
		starIndex = 0;

		isOver = false;

		coins = GameApp.Prefs.b(LevelData.GameMode.toIndex(level.mode) + "_Coin", 0);
		
		coins = 15;
		
		lineUsed = true;
		moveUsed = true;
	}
	
	@Override
	protected void closeOverlays() 
	{
		super.closeOverlays();
		
		// Each star sits on the bar at its threshold's percentage, centred there by subtracting
		// half its size.
		float p1 = level.star1*100f/(level.star3*1.15f);
		Vector2 v1 = starBar.pointAt(p1);
		star1.setRegion(AssetLoader.getRegion("star_grey"));
		star1.a_(starBar.angleAt(p1) + 90);
		star1.a_(starBar.u() + v1.d - star1.w()/2f,  starBar.v() + v1.e - star1.x()/2f);
		
		// Nudged 4 percent back along the bar.
		float p2 = level.star2*100f/(level.star3*1.15f) - 4;
		Vector2 v2 = starBar.pointAt(p2);
		star2.setRegion(AssetLoader.getRegion("star_grey"));
		star2.a_(starBar.angleAt(p2) + 90);
		star2.a_(starBar.u() + v2.d - star2.w()/2f,  starBar.v() + v2.e - star2.x()/2f);
		
		// star3 always lands at 100/1.15 + 3, about 89.96 percent.
		float p3 = level.star3*100f/(level.star3*1.15f) + 3;
		Vector2 v3 = starBar.pointAt(p3);
		star3.setRegion(AssetLoader.getRegion("star_grey"));		
		star3.a_(starBar.angleAt(p3) + 90);
		star3.a_(starBar.u() + v3.d - star3.w()/2f,  starBar.v() + v3.e - star3.x()/2f);
		
		levelLabel.setText(level.levelNumber + "");
		if(level.mode == LevelData.GameMode.Action)
		{
			// This overrides the level number just set, for Action mode only.
			levelLabel.setText((int)timeLeft + "");
		}
		
		// Both boosters start each level with the disabled icon, matching the used flags set in
		// resetState.
		moveButton.setIcon(AssetLoader.getRegion("btn_booster_move_disabled"));
		lineButton.setIcon(AssetLoader.getRegion("btn_booster_line_disabled"));
	}

	@Override
	public void start() 
	{
		super.start();
		
		b(boardView);
	}

	@Override
	protected void markReady() 
	{
		isOver = true;
	}

	@Override
	protected void onBoardIdle() 
	{
		timerRunning = true;
	}
	
	@Override
	protected void collectCoin(float x, float y) 
	{
		super.collectCoin(x, y);
		
		final RegionActor coin = new RegionActor(AssetLoader.getRegion("coin"));
	 	coin.a_(boardView.u() + x + 8, boardView.v() + y + 5);
	 	// The coin flies to the coin counter over 0.6 s. The balance only rises when it arrives,
	 	// so the label lags behind by the flight time.
	 	coin.a(Actions.a(Actions.b(Actions.c(44, 47, 0.6f), 
	 			Actions.a(hudGroup.u() + coinBg.u() + 7, hudGroup.v() + coinBg.v() + 2, 0.6f)), 
	 			Actions.a(new Runnable()
	 	{
			@Override
			public void run() 
			{
				coins++;
				coin.i();
			}	 		
	 	})));
	 	b(coin);
		
		ScreenManager.getInstance().getGame().onCoinCollected();
	}
	
	//---------------------------------------------------------------------
	// Restart level
	//---------------------------------------------------------------------
	@Override
	public void reset() 
	{
		super.reset();
		
		boardGroup.G();
		hudGroup.G();
	}
	
	@Override
	protected void hideAll() 
	{
		boardView.G();
		hudGroup.G();
		boosterGroup.G();
		pauseButton.G();
		footer.G();
		cloud.G();
	}
	
	@Override
	public void onDispose() 
	{
		super.onDispose();
		
		// The batch is created in load and owned by this stage, so it is released here.
		starBatch.r();
	}
}

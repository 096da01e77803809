/*
 * Builds and runs the in-level play screen on top of GameBase. load() centres a 640x960 board in
 * the wider viewport and adds a top HUD with score, coin count, a level or timer label and a
 * curved star progress bar. It also adds a sliding booster panel, then calls start(). Boosters
 * spend coins that are stored per game mode in preferences, and they pass their effect to
 * boardView. update() refreshes the HUD each frame and lights the stars in order, while
 * closeOverlays() places grey stars along the bar and resets the label and booster icons.
 */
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
import com.galravo.utils.Initializer.AssetLoader;
import com.galravo.utils.Initializer.ButtonAtlas;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class ActionStage extends GameBase
{
	//---------------------------------------------------
	// UI components
	//---------------------------------------------------
	private Group boardGroup;
	/**
	 * Top strip 80 high. Its children use coordinates relative to it, so coinBg's stage position
	 * is hudGroup's position plus its own, which collectCoin relies on.
	 */
	private Group hudGroup;
	/**
	 * Owned by this stage: it is created in load for the star bar and disposed in onDispose.
	 */
	private PolygonSpriteBatch starBatch;
	private LabelActor scoreLabel;
	private LabelActor coinLabel;
	private LabelActor levelLabel;
	/**
	 * Its fill is a percentage of 1.15 times the third star threshold, so the bar is not full at
	 * the moment star three is reached.
	 */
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
	/**
	 * Slides between a closed x of 588 plus half the extra width and an open x of half the extra
	 * width plus 8.
	 */
	private Group boosterGroup;

	//---------------------------------------------------
	// Stage control variables
	//---------------------------------------------------
	private int coins;

	private boolean levelWon;
	/**
	 * Blocks the line booster purchase while true; resetState sets it to true.
	 */
	private boolean lineUsed;
	/**
	 * Blocks the move booster purchase while true; resetState sets it to true.
	 */
	private boolean moveUsed;
	/**
	 * Number of stars lit, from 0 to 3, which forces them to light strictly in order.
	 */
	private int starIndex;

	public ActionStage()
	{		
		ScreenManager.getInstance().getGame().trackScreen("Page_ActionStage");
	}

	@Override
	public void load()
	{
		super.load();

		ScreenManager.getInstance().getGame().showBanner();
		
		// Both values are zero at the 640x960 base size and grow as the viewport extends; with getWidth()
		// at 760, extraWidth is 120.
		final float extraHeight = getHeight() - 960;
		final float extraWidth = getWidth() - 640;
		
		TextureActor playBg = new TextureActor(new TextureRegion(GameApp.assets.get("backgrounds/play_bg.jpg", Texture.class)));
		// With getWidth() at 640 the background shifts left by 60; at 760 it sits at 0.
		final float bgOffsetX = -(760 - getWidth())/2f;
		playBg.setPosition(bgOffsetX, 98);
		addActor(playBg);

		final TextureActor blurLeft = new TextureActor(AssetLoader.getRegion("blur_bg"));
		// The two blur strips each take half the extra width and fill the margins on either side
		// of the centred board; at base width they have zero width.
		blurLeft.setSize(extraWidth/2f, getHeight());
		blurLeft.setPosition(0, 0);
		addActor(blurLeft);

		final TextureActor blurRight = new TextureActor(AssetLoader.getRegion("blur_bg"));
		blurRight.setSize(extraWidth/2f, getHeight());
		blurRight.setPosition(640 + extraWidth/2f, 0);
		addActor(blurRight);

		//--------------------------------------------------
		// Init bubble board area
		//--------------------------------------------------
		boardGroup = new Group();
		boardGroup.setSize(640, 960);
		// Centres the board; at width 760 it starts at x 60.
		boardGroup.setPosition(extraWidth/2f, 0);
		addActor(boardGroup);

		//--------------------------------------------------
		// Init heads-up display (points, coins, etc)
		//--------------------------------------------------
		hudGroup = new Group();
		hudGroup.setSize(640, 80);
		// Pinned to the top edge; at height 1150 it sits at y 1070.
		hudGroup.setPosition(extraWidth/2f, getHeight() - hudGroup.getHeight());
		addActor(hudGroup);

		TextureActor blurHud = new TextureActor(AssetLoader.getRegion("blur_bg2"));		
		blurHud.setSize(getWidth(), 80);
		// Shifted left by half the extra width and sized to the full width, so the HUD blur also
		// covers both margins.
		blurHud.setPosition(-extraWidth/2f, 0);
		hudGroup.addActor(blurHud);

		boosterGroup = new Group();
		// Closed position: only the first 52 pixels of the panel, which hold the magic button,
		// fall inside the board's 640 width.
		boosterGroup.setPosition(588 + extraWidth/2f, 100);
		addActor(boosterGroup);

		TextureActor boosterBg = new TextureActor(AssetLoader.getRegion("dialog_booster_bg"));
		boosterGroup.addActor(boosterBg);

		magicButton = new ActionButton(AssetLoader.getRegion("btn_magic_open"), 68, 72);
		magicButton.setPosition(3, -1);		
		magicButton.setBadge(4);
		boosterGroup.addActor(magicButton);
		// Opening fades the magic button out and slides the whole panel left so the booster
		// buttons come into view; animateBoosterButtons is the closing path.
		magicButton.setAction(Actions.run(new Runnable()
		{
			@Override
			public void run() 
			{
				magicButton.addAction(Actions.alpha(0, 0.2f));
				boosterGroup.addAction(Actions.moveTo(extraWidth/2f + 8, 96, 0.7f));
			}
		}));

		ActionButton colorButton = new ActionButton(AssetLoader.getRegion("btn_booster_color"));
		colorButton.setPosition(111, 17);
		boosterGroup.addActor(colorButton);
		colorButton.setAction(Actions.run(new Runnable()
		{
			@Override
			public void run() 
			{				
				// Costs 10 coins. The new balance is written and flushed before the booster is
				// applied. With 9 coins only the fail sound plays, and the panel still closes
				// either way.
				if(coins >= 10)
				{
					coins -= 10;
					GameApp.prefs.putInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.prefs.flush();
					boardView.applyBooster(Tile.TileType.Color);

					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);
				}
				else
				{
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Fail);
				}

				animateBoosterButtons(0.3f);
			}
		}));

		ActionButton boomButton = new ActionButton(AssetLoader.getRegion("btn_booster_boom"));
		boomButton.setPosition(229, 17);
		boosterGroup.addActor(boomButton);
		boomButton.setAction(Actions.run(new Runnable()
		{
			@Override
			public void run() 
			{
				// Same flow as the colour booster, at a cost of 15.
				if(coins >= 15)
				{
					coins -= 15;
					GameApp.prefs.putInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.prefs.flush();
					boardView.applyBooster(Tile.TileType.Boom);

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
		lineButton.setPosition(347, 17);
		boosterGroup.addActor(lineButton);
		lineButton.setAction(Actions.run(new Runnable()
		{
			@Override
			public void run() 
			{
				// Costs 20 and works only while lineUsed is false. On success, the flag and the
				// greyed icon mark the booster as spent.
				if(coins >= 20 && !lineUsed)
				{
					coins -= 20;
					GameApp.prefs.putInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.prefs.flush();
					boardView.extendAimLine();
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
		moveButton.setPosition(463, 17);
		boosterGroup.addActor(moveButton);
		moveButton.setAction(Actions.run(new Runnable()
		{
			@Override
			public void run() 
			{
				// Same rule as the line booster, but it grants extra moves.
				if(coins >= 20 && !moveUsed)
				{
					coins -= 20;
					GameApp.prefs.putInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.prefs.flush();
					boardView.addMoves();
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
		magicCloseButton.setPosition(560, -10);
		magicCloseButton.setOrigin(Align.bottom);
		boosterGroup.addActor(magicCloseButton);
		magicCloseButton.setAction(Actions.run(new Runnable()
		{
			@Override
			public void run() 
			{
				// Closes with no delay, unlike the 0.3 second delay after a purchase attempt.
				animateBoosterButtons(0f);
			}
		}));
		
		boardGroup.setTouchable(Touchable.enabled);

		//--------------------------------------------------
		// Init heads-up display (points, coins, etc)
		//--------------------------------------------------
		Group starGroup = new Group();
		// Raised by a third of the extra height; at height 1150, y is about 51.3.
		starGroup.setPosition(0, -12 + extraHeight/3f);
		boardGroup.addActor(starGroup);
		starGroup.setSize(640, 47);
		
		TextureActor scoreBg = new TextureActor(AssetLoader.getRegion("score_bg"));
		scoreBg.setPosition(32, hudGroup.getHeight() - 60);
		hudGroup.addActor(scoreBg);
		
		scoreLabel = new LabelActor("0", GameApp.assets.get("fonts/play_score.fnt", BitmapFont.class));		
		scoreLabel.setPosition(scoreBg.getX() + 86, scoreBg.getY() + 18);
		hudGroup.addActor(scoreLabel);
		
		coinBg = new TextureActor(AssetLoader.getRegion("coin_bg"));
		coinBg.setPosition(402, hudGroup.getHeight() - 60);
		hudGroup.addActor(coinBg);
		
		coinLabel = new LabelActor("0", GameApp.assets.get("fonts/play_score.fnt", BitmapFont.class));		
		coinLabel.setPosition(coinBg.getX() + 56, coinBg.getY() + 18);
		hudGroup.addActor(coinLabel);
		
		pauseButton = new ActionButton(AssetLoader.getRegion("btn_pause"));
		// Placed 37 pixels left of the board: at base width that is x -37, and at width 760 it is
		// 23.
		pauseButton.setPosition(-37 + boardGroup.getX(), 96);
		pauseButton.setOrigin(Align.bottom);
		addActor(pauseButton);
		pauseButton.setAction(Actions.run(new Runnable()
		{
			@Override
			public void run() 
			{				
				pause();
			}
		}));
		
		TextureActor starBg = new TextureActor(AssetLoader.getRegion("star_proccess_bg"));
		starBg.setPosition(237, hudGroup.getHeight() - 74);
		hudGroup.addActor(starBg);
		
		starBatch = new PolygonSpriteBatch();
		// Draws through starBatch, so that batch must stay alive as long as this actor.
		starBar = new SectorActor(AssetLoader.getRegion("star_proccess_active"), -98, -162, starBatch);
		starBar.setPosition(239, hudGroup.getHeight() - 72);
		hudGroup.addActor(starBar);
		
		star1 = new RegionActor(AssetLoader.getRegion("star_grey"));
		// Origin at the centre, so the rotation set in closeOverlays turns the star about its
		// middle.
		star1.setOrigin(star1.getWidth()/2, star1.getHeight()/2);
		hudGroup.addActor(star1);

		star2 = new RegionActor(AssetLoader.getRegion("star_grey"));
		star2.setOrigin(star2.getWidth()/2, star2.getHeight()/2);
		hudGroup.addActor(star2);

		star3 = new RegionActor(AssetLoader.getRegion("star_grey"));
		star3.setOrigin(star3.getWidth()/2, star3.getHeight()/2);
		hudGroup.addActor(star3);		
		
		// Text is filled in by closeOverlays and onTick.
		levelLabel = new LabelActor("", GameApp.assets.get("fonts/play_level.fnt", BitmapFont.class), LabelActor.Alignment.Center);		
		levelLabel.setPosition(320, hudGroup.getHeight() - 27);
		hudGroup.addActor(levelLabel);
		
		//--------------------------------------------------
		// Init footer
		//--------------------------------------------------
		footer = new TextureActor(AssetLoader.getRegion("footer"));
		footer.setPosition(-extraWidth/2f, -2);
		addActor(footer);
		
		//--------------------------------------------------
		// Init cloud
		//--------------------------------------------------
		cloud = new AlphaTextureActor(ButtonAtlas.getRegion("cloud"));
		cloud.setPosition(bgOffsetX, 0);
		cloud.setSize(0, 0);
		// Kept on top of everything by bringHudToFront.
		addActor(cloud);

		//--------------------------------------------------
		// Start level
		//--------------------------------------------------
		start();
	}

	/**
	 * Closes the panel. After delay seconds it slides back over 0.7 seconds to the closed x,
	 * recomputed from the current width. The magic button starts fading in 0.2 seconds after the
	 * slide begins and is fully visible before the panel arrives.
	 */
	private void animateBoosterButtons(float delay)
	{
		magicButton.addAction(Actions.sequence(Actions.delay(0.2f + delay), Actions.alpha(1, 0.3f)));
		boosterGroup.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(588 + (getWidth()-640)/2f, 100, 0.7f)));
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
			// The else-if chain plus the starIndex checks light at most one star per frame, so a
			// score that jumps past two thresholds lights them on successive frames.
			starIndex++;
			star1.setRegion(AssetLoader.getRegion("star_active"));
			Effects.pulse(star1, 0.2f, 0.2f, 2);
		}
		else if(score >= level.star2 && starIndex == 1)
		{
			starIndex++;
			star2.setRegion(AssetLoader.getRegion("star_active"));
			Effects.pulse(star2, 0.2f, 0.2f, 2);
		}
		else if(score >= level.star3 && starIndex == 2)
		{
			starIndex++;
			star3.setRegion(AssetLoader.getRegion("star_active"));
			Effects.pulse(star3, 0.2f, 0.2f, 2);
		}
		
		// Example: a star3 of 1000 gives a full scale of 1150, so a score of 575 fills 50%.
		float fillPercent = score*100f/(level.star3*1.15f);
	
		starBar.updateVertices(fillPercent);		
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

		// The timer stays stopped after resuming while isLevelWon(); onShotFired starts it again.
		if(isLevelWon())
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
			// Rounds to the nearest second, whereas closeOverlays truncates timeLeft with an int
			// cast.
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

		// Reset per run so the stars light again starting from the first.
		starIndex = 0;

		levelWon = false;

		// The key is the mode's index followed by _Coin, so each game mode keeps its own balance.
		coins = GameApp.prefs.getInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", 0);
		
		// Only a player with no stored balance yet starts with 15 coins, which are stored like
		// every later balance; a stored one is kept.
		if(!GameApp.prefs.contains(LevelData.GameMode.toIndex(level.mode) + "_Coin"))
		{
			coins = 15;
			GameApp.prefs.putInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
			GameApp.prefs.flush();
		}
		
		// Both boosters start marked as spent, matching the greyed icons that closeOverlays sets.
		lineUsed = true;
		moveUsed = true;
	}
	
	@Override
	protected void closeOverlays() 
	{
		super.closeOverlays();
		
		// Uses the same 1.15 scale as update; star2 is pulled back 4 points and star3 pushed
		// forward 3. With star1 at 500 and star3 at 1000, star1 sits at about 43.5% and star3 at
		// about 90%.
		float star1Percent = level.star1*100f/(level.star3*1.15f);
		Vector2 star1Point = starBar.pointAt(star1Percent);
		star1.setRegion(AssetLoader.getRegion("star_grey"));
		// Each star is turned to the bar's angle at its point plus 90 degrees and centred on that
		// point, in hudGroup coordinates.
		star1.setRotation(starBar.angleAt(star1Percent) + 90);
		star1.setPosition(starBar.getX() + star1Point.x - star1.getWidth()/2f,  starBar.getY() + star1Point.y - star1.getHeight()/2f);
		
		float star2Percent = level.star2*100f/(level.star3*1.15f) - 4;
		Vector2 star2Point = starBar.pointAt(star2Percent);
		star2.setRegion(AssetLoader.getRegion("star_grey"));
		star2.setRotation(starBar.angleAt(star2Percent) + 90);
		star2.setPosition(starBar.getX() + star2Point.x - star2.getWidth()/2f,  starBar.getY() + star2Point.y - star2.getHeight()/2f);
		
		float star3Percent = level.star3*100f/(level.star3*1.15f) + 3;
		Vector2 star3Point = starBar.pointAt(star3Percent);
		star3.setRegion(AssetLoader.getRegion("star_grey"));		
		star3.setRotation(starBar.angleAt(star3Percent) + 90);
		star3.setPosition(starBar.getX() + star3Point.x - star3.getWidth()/2f,  starBar.getY() + star3Point.y - star3.getHeight()/2f);
		
		levelLabel.setText(level.levelNumber + "");
		if(level.mode == LevelData.GameMode.Action)
		{
			// In Action mode the level number is replaced by the whole seconds left, truncated, so
			// 12.7 shows as 12.
			levelLabel.setText((int)timeLeft + "");
		}
		
		moveButton.setIcon(AssetLoader.getRegion("btn_booster_move_disabled"));
		lineButton.setIcon(AssetLoader.getRegion("btn_booster_line_disabled"));
	}

	@Override
	public void start() 
	{
		super.start();
		
		// Added last here, so it draws above everything load added until bringHudToFront reorders
		// the actors.
		addActor(boardView);
	}

	@Override
	protected void markLevelWon() 
	{
		levelWon = true;
	}

	@Override
	protected void onShotFired() 
	{
		timerRunning = true;
	}
	
	@Override
	protected void collectCoin(float x, float y) 
	{
		super.collectCoin(x, y);
		
		final RegionActor coin = new RegionActor(AssetLoader.getRegion("coin"));
	 	// Converts boardView-local x and y into stage coordinates; the target likewise adds
	 	// hudGroup's position to coinBg's.
	 	coin.setPosition(boardView.getX() + x + 8, boardView.getY() + y + 5);
	 	coin.addAction(Actions.sequence(Actions.parallel(Actions.sizeTo(44, 47, 0.6f), 
	 			Actions.moveTo(hudGroup.getX() + coinBg.getX() + 7, hudGroup.getY() + coinBg.getY() + 2, 0.6f)), 
	 			Actions.run(new Runnable()
	 	{
			@Override
			public void run() 
			{
				// The balance grows only when the coin lands, so the counter changes after the 0.6
				// second flight; the coin actor then removes itself.
				coins++;
				coin.remove();
			}	 		
	 	})));
	 	addActor(coin);
		
		ScreenManager.getInstance().getGame().onCoinCollected();
	}
	
	//---------------------------------------------------------------------
	// Restart level
	//---------------------------------------------------------------------
	@Override
	public void reset() 
	{
		super.reset();
		
		// Board first, then HUD, so the HUD ends up above the board.
		boardGroup.toFront();
		hudGroup.toFront();
	}
	
	@Override
	protected void bringHudToFront() 
	{
		// Each toFront moves its actor to the top, so the last call wins. The cloud ends on top,
		// then footer, pause button, boosters and HUD, with the board lowest of these.
		boardView.toFront();
		hudGroup.toFront();
		boosterGroup.toFront();
		pauseButton.toFront();
		footer.toFront();
		cloud.toFront();
	}
	
	@Override
	public void onDispose() 
	{
		super.onDispose();
		
		// The batch was created in load, so it is freed here after the base disposal.
		starBatch.dispose();
	}
}

package com.galravo.play;

import com.galravo.actors.ActionButton;
import com.galravo.actors.AlphaRegionActor;
import com.galravo.actors.LabelActor;
import com.galravo.actors.RegionActor;
import com.galravo.actors.SectorActor;
import com.galravo.actors.TextureActor;
import com.galravo.core.ScreenManager;
import com.galravo.core.SoundManager;
import com.galravo.events.LevelData;
import com.galravo.events.Tile.TileType;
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

/**
 * Arcade-mode play screen. It lays out the board, HUD, booster panel and star progress, and spends
 * the stored per-mode coin balance on boosters.
 */
public class ArcadeStage extends GameBase {
	/**
	 * Some variables
	 */
	private Group boardGroup;
	private Group hudGroup;
	private Group boosterGroup;
	private RegionActor footer, cloud;
	private ActionButton magicButton, pauseButton, lineButton, moveButton;
	/**
	 * lineUsed and moveUsed allow each of those boosters only once per level. Both are cleared in
	 * resetState.
	 */
	private boolean lineUsed, moveUsed, levelWon;
	
	// Hud
	private LabelActor scoreLabel, coinLabel, levelLabel;
	/**
	 * Local copy of the stored "<mode index>_Coin" balance. Every purchase writes the new value
	 * straight back to prefs.
	 */
	private int coins;
	private RegionActor coinBg;
	private SectorActor starBar;
	private TextureActor star1, star2, star3;
	private PolygonSpriteBatch batch;
	/**
	 * Stars earned so far, 0 to 3. It makes the star checks in act fire strictly in order.
	 */
	private int starIndex;
	
	public ArcadeStage() {
		// Tracking
		ScreenManager.getInstance().getGame().trackScreen("Page_ArcadeStage");
	}

	@Override
	public void load() {
		super.load();

		// Log page view
		ScreenManager.getInstance().getGame().showBanner();
		
		// Extra height above 960, used to place the aim box
		float extraHeight = getHeight() - 960;
		float stageWidth = getWidth();
		// extraWidth is the width beyond 640. extraWidth/2 is the shared x offset for the board, HUD and booster
		// panel, so the second blur strip starts at 640 + extraWidth/2.
		float extraWidth = getWidth() - 640;
		
		// Background
		RegionActor stage_bg = new RegionActor(new TextureRegion(GameApp.assets.get("backgrounds/play_bg.jpg", Texture.class)));
		// Centers the 760 background against stageWidth: with stageWidth = 640 this gives -60. The cloud reuses
		// the same x.
		float bgOffsetX = - (760 - stageWidth)/2f;
		stage_bg.setPosition(bgOffsetX, 98);
		addActor(stage_bg);
			
		// Blur 1
		RegionActor blurBg = new RegionActor(AssetLoader.getRegion("blur_bg"));
		blurBg.setSize(extraWidth/2, getHeight());
		blurBg.setPosition(0, 0);
		addActor(blurBg);
		
		// Blur 2
		RegionActor blurBg2 = new RegionActor(AssetLoader.getRegion("blur_bg"));
		blurBg2.setSize(extraWidth/2, getHeight());
		blurBg2.setPosition(640 + extraWidth/2, 0);
		addActor(blurBg2);
		
		// Board
		boardGroup = new Group();
		boardGroup.setSize(640, 960);
		boardGroup.setPosition(extraWidth/2, 0);
		addActor(boardGroup);
		
		// Hud
		hudGroup = new Group();
		hudGroup.setSize(640, 80);
		hudGroup.setPosition(extraWidth/2, getHeight() - hudGroup.getHeight());
		addActor(hudGroup);
		
		// Blur Hud bg
		RegionActor blurHud = new RegionActor(AssetLoader.getRegion("blur_bg2"));
		blurHud.setSize(stageWidth, 80);
		blurHud.setPosition(-extraWidth/2, 0);
		hudGroup.addActor(blurHud);
		
		// Booster group during gameplay
		boosterGroup = new Group();
		// Closed position of the booster panel. slideBoosters returns to 588 + (getWidth() - 640)/2, 100,
		// so the two must stay equal.
		boosterGroup.setPosition(588 + extraWidth/2, 100);
		addActor(boosterGroup);
		
		// Booster bg
		RegionActor boosterBg = new RegionActor(AssetLoader.getRegion("dialog_booster_bg"));
		boosterGroup.addActor(boosterBg);
		
		// Booster: open booster
		magicButton = new ActionButton(AssetLoader.getRegion("btn_magic_open"), 68, 72);
		magicButton.setPosition(3, -1);
		magicButton.setBadge(4);
		boosterGroup.addActor(magicButton);
		magicButton.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				magicButton.addAction(Actions.alpha(0, 0.2f));
				
				// Slide the booster panel in
				boosterGroup.addAction(Actions.moveTo(extraWidth/2+ 8, 96, 0.7f));
			}
		}));
		
		// Buy: color bubble
		ActionButton colorBtn = new ActionButton(AssetLoader.getRegion("btn_booster_color"));
		colorBtn.setPosition(111, 17);
		boosterGroup.addActor(colorBtn);
		colorBtn.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Color costs 10 coins. If the tap cannot be paid, Fail plays and the panel still
				// slides out.
				if(coins >= 10) {
					// Update coin data
					coins -= 10;
					// The balance is persisted under the current mode's "_Coin" key before the
					// booster is applied.
					GameApp.prefs.putInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.prefs.flush();
					boardView.applyBooster(TileType.Color);
					// Sound effect
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);
				}
				else {
					// Sound effect
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Fail);
				}
				
				slideBoosters(0.3f);
			}
		}));
		
		// Buy: boom bubble
		ActionButton boomBtn = new ActionButton(AssetLoader.getRegion("btn_booster_boom"));
		boomBtn.setPosition(229, 17);
		boosterGroup.addActor(boomBtn);
		boomBtn.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Boom costs 15 coins and has no per-level limit.
				if(coins >= 15) {
					// Update coin data
					coins -= 15;
					GameApp.prefs.putInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.prefs.flush();
					boardView.applyBooster(TileType.Boom);
					// Sound effect
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);
				}
				else {
					// Sound effect
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Fail);
				}
				
				slideBoosters(0.3f);
			}
		}));
		
		// Buy: aim line
		lineButton = new ActionButton(AssetLoader.getRegion("btn_booster_line"));
		lineButton.setPosition(347, 17);
		boosterGroup.addActor(lineButton);
		lineButton.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Aim line costs 20 and can be bought once per level. closeOverlays restores its
				// enabled icon.
				if(coins >= 20 && !lineUsed) {
					// Update coin data
					coins -= 20;
					GameApp.prefs.putInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.prefs.flush();
					boardView.extendAimLine();
					lineUsed = true;
					lineButton.setIcon(AssetLoader.getRegion("btn_booster_line_disabled"));
					// Sound effect
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);
				}
				else {
					// Sound effect
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Fail);
				}
				
				slideBoosters(0.3f);
			}
		}));
		
		// Buy: moves
		moveButton = new ActionButton(AssetLoader.getRegion("btn_booster_move"));
		moveButton.setPosition(463, 17);
		boosterGroup.addActor(moveButton);
		moveButton.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Extra moves cost 20 and can be bought once per level, reset the same way as the
				// aim line.
				if(coins >= 20 && !moveUsed) {
					// Update coin data
					coins -= 20;
					GameApp.prefs.putInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.prefs.flush();
					boardView.addMoves();
					moveUsed = true;
					moveButton.setIcon(AssetLoader.getRegion("btn_booster_move_disabled"));
					// Sound effect
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Coin);
				}
				else {
					// Sound effect
					SoundManager.getInstance().playSound(SoundManager.SoundEffect.Fail);
				}
				
				slideBoosters(0.3f);
			}
		}));
		
		// Booster: close booster
		ActionButton magicCloseButton = new ActionButton(AssetLoader.getRegion("btn_magic"));
		magicCloseButton.setPosition(560, -10);
		magicCloseButton.setOrigin(Align.bottom);
		boosterGroup.addActor(magicCloseButton);
		magicCloseButton.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				slideBoosters(0);
			}
		}));
		
		// Touch
		boardGroup.setTouchable(Touchable.enabled);
		
		// Aimbox
		Group aimbox = new Group();
		// Raised by a third of the height beyond 960: getHeight() = 1140 gives -12 + 60 = 48.
		aimbox.setPosition(0, -12 + extraHeight/3f);
		boardGroup.addActor(aimbox);
		aimbox.setSize(640, 47);
		
		// Data
		RegionActor rectBg = new RegionActor(AssetLoader.getRegion("score_bg"));
		rectBg.setPosition(32, hudGroup.getHeight() - 60);
		hudGroup.addActor(rectBg);
		
		scoreLabel = new LabelActor("0", GameApp.assets.get("fonts/play_score.fnt", BitmapFont.class));
		scoreLabel.setPosition(rectBg.getX() + 86, rectBg.getY() + 18);
		hudGroup.addActor(scoreLabel);
		
		// Coin bg
		coinBg = new RegionActor(AssetLoader.getRegion("coin_bg"));
		coinBg.setPosition(402, hudGroup.getHeight() - 60);
		hudGroup.addActor(coinBg);
		
		coinLabel = new LabelActor("0", GameApp.assets.get("fonts/play_score.fnt", BitmapFont.class));
		coinLabel.setPosition(coinBg.getX() + 56, coinBg.getY() + 18);
		hudGroup.addActor(coinLabel);
		
		// Pause button
		pauseButton = new ActionButton(AssetLoader.getRegion("btn_pause"));
		pauseButton.setPosition(-37 + boardGroup.getX(), 96);
		pauseButton.setOrigin(Align.bottom);
		addActor(pauseButton);
		pauseButton.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				pause();
			}
		}));
		
		// Star process bg
		RegionActor starBg = new RegionActor(AssetLoader.getRegion("star_proccess_bg"));
		starBg.setPosition(237, hudGroup.getHeight() - 74);
		hudGroup.addActor(starBg);
		
		// Batch for the star progress sector
		batch = new PolygonSpriteBatch();

		// Star progress sector
		starBar = new SectorActor(AssetLoader.getRegion("star_proccess_active"), -98, -162, batch);
		starBar.setPosition(239, hudGroup.getHeight() - 72);
		hudGroup.addActor(starBar);
		
		// Star 1
		star1 = new TextureActor(AssetLoader.getRegion("star_grey"));
		star1.setOrigin(star1.getWidth()/2, star1.getHeight()/2);
		hudGroup.addActor(star1);
		
		// Star 2
		star2 = new TextureActor(AssetLoader.getRegion("star_grey"));
		star2.setOrigin(star2.getWidth()/2, star2.getHeight()/2);
		hudGroup.addActor(star2);
		
		// Star 3
		star3 = new TextureActor(AssetLoader.getRegion("star_grey"));
		star3.setOrigin(star3.getWidth()/2, star3.getHeight()/2);
		hudGroup.addActor(star3);
		
		// Level
		levelLabel = new LabelActor("", GameApp.assets.get("fonts/play_level.fnt", BitmapFont.class), LabelActor.Alignment.Center);
		levelLabel.setPosition(320, hudGroup.getHeight() - 27);
		hudGroup.addActor(levelLabel);
				
		// Add footer
		footer = new RegionActor(AssetLoader.getRegion("footer"));
		footer.setPosition(-extraWidth/2, -2);
		addActor(footer);
		
		// Cloud
		cloud = new AlphaRegionActor(ButtonAtlas.getRegion("cloud"));
		cloud.setPosition(bgOffsetX, 0);
		cloud.setSize(0, 0);
		addActor(cloud);
		
		// Start
		start();
	}
	
	/**
	 * Slide the booster panel back out after the given delay
	 */
	private void slideBoosters(float delay) {		
		// Purchase buttons pass 0.3 and the close button passes 0. The return x must match the
		// start position set in load.
		magicButton.addAction(Actions.sequence(Actions.delay(0.2f + delay), Actions.alpha(1, 0.3f)));
				
		boosterGroup.addAction(Actions.sequence(Actions.delay(delay),
				Actions.moveTo(588 + (getWidth() - 640)/2, 100, 0.7f)));
	}
	
	/**
	 * The bar scale puts 100 at score = star3 * 1.15. With star3 = 1000 it fills at 1150, so star3
	 * itself sits near 87.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// Score update 
		scoreLabel.setText("" + score);
		
		// Coin update
		coinLabel.setText("" + coins);
		
		// Update star
		if(score >= level.star1 && starIndex == 0) {
			// This else-if chain lights at most one star per frame. starIndex keeps each star from
			// lighting twice.
			starIndex++;
			star1.setRegion(AssetLoader.getRegion("star_active"));
			Effects.pulse(star1, 0.2f, 0.2f, 2);
		}
		else if(score >= level.star2 && starIndex == 1) {
			starIndex++;
			star2.setRegion(AssetLoader.getRegion("star_active"));
			Effects.pulse(star2, 0.2f, 0.2f, 2);
		}
		else if(score >= level.star3 && starIndex == 2) {
			starIndex++;
			star3.setRegion(AssetLoader.getRegion("star_active"));
			Effects.pulse(star3, 0.2f, 0.2f, 2);
		}
		
		// Update
		starBar.updateVertices(score * 100f/(level.star3*1.15f));
	}
	
	@Override
	protected void onWin() {
		super.onWin();
	}
	
	@Override
	protected void onLose() {
		super.onLose();
	}
	
	@Override
	public void pause() {
		super.pause();
	}
	
	@Override
	public void resume() {
		// This must follow super.resume, which turns the timer back on for timed levels. A won
		// level then keeps it stopped.
		super.resume();
		// Keep the timer stopped once the level is won
		if(isLevelWon()) timerRunning = false;
	}

	@Override
	protected void addScore(float x, float y, int points) {
		super.addScore(x, y, points);
	}
	
	@Override
	protected void loadLevel() {
		// Level number
		int levelNumber = GameApp.prefs.getInteger(LevelData.GameMode.toIndex(LevelData.GameMode.Arcade) + "_CurrentLevel", 1);
		
		// Pick level
		level = new LevelData();
		// The level number comes from the Arcade mode's "_CurrentLevel" key and defaults to 1.
		level.loadLevel(levelNumber, 3);
	}
	
	@Override
	protected void resetState() {
		// super runs first and sets limits and state from level. The coin key needs level.mode, so
		// loadLevel must already have run.
		super.resetState();
		starIndex = 0;
		levelWon = false;
		coins = GameApp.prefs.getInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", 0);
		lineUsed = false;
		moveUsed = false;
	}
	
	@Override
	protected void closeOverlays() {
		super.closeOverlays();
		// star process
		float starPercent = level.star1*100f/(level.star3*1.15f);
		// starPercent uses the same 0 to 100 scale as updateVertices in act, so each star sits where the
		// bar tip will be at that score.
		Vector2 point = starBar.pointAt(starPercent);
		star1.setRegion(AssetLoader.getRegion("star_grey"));
		star1.setRotation(starBar.angleAt(starPercent) + 90);
		star1.setPosition(starBar.getX() + point.x - star1.getWidth()/2, starBar.getY() + point.y - star1.getHeight()/2);
		
		// Star 2 is pulled back 4 and star 3 pushed forward 3 along the bar. Star 3 lands near
		// 100/1.15 + 3, about 89.96.
		starPercent = level.star2*100f/(level.star3*1.15f) - 4;
		point = starBar.pointAt(starPercent);
		star2.setRegion(AssetLoader.getRegion("star_grey"));
		star2.setRotation(starBar.angleAt(starPercent) + 90);
		star2.setPosition(starBar.getX() + point.x - star2.getWidth()/2, starBar.getY() + point.y - star2.getHeight()/2);
		
		starPercent = level.star3*100f/(level.star3*1.15f) + 3;
		point = starBar.pointAt(starPercent);
		star3.setRegion(AssetLoader.getRegion("star_grey"));
		star3.setRotation(starBar.angleAt(starPercent) + 90);
		star3.setPosition(starBar.getX() + point.x - star3.getWidth()/2, starBar.getY() + point.y - star3.getHeight()/2);
		
		// Level label
		levelLabel.setText("" + level.levelNumber);
		
		// Boosters
		lineButton.setIcon(AssetLoader.getRegion("btn_booster_line"));
		// Restores the icons a purchase disabled, matching the lineUsed and moveUsed flags cleared
		// in resetState.
		moveButton.setIcon(AssetLoader.getRegion("btn_booster_move"));
	}

	@Override
	public void start() {
		// Let the base class gets started
		super.start();
		
		// Draw board
		addActor(boardView);
	}
	
	@Override
	protected void collectCoin(float x, float y) {
		// Increase coin
		super.collectCoin(x, y);
		
		// Fly a coin up to the coin counter
		final TextureActor coinSprite = new TextureActor(AssetLoader.getRegion("coin"));
		// super.collectCoin has already stored the coin. The HUD counter only gains it in the
		// trailing run step, 0.6 s later.
		coinSprite.setPosition(boardView.getX() + x + 8, boardView.getY() + y + 5);
		coinSprite.addAction(Actions.sequence(Actions.parallel(Actions.sizeTo(44, 47, 0.6f),
				Actions.moveTo(hudGroup.getX() + coinBg.getX() + 7, hudGroup.getY() + coinBg.getY() + 2, 0.6f)),
				Actions.run(new Runnable() { 
					public void run() {
						coins++;
						coinSprite.remove();
					}
				}))
				);
		addActor(coinSprite);
		
		// Tracking
		ScreenManager.getInstance().getGame().onCoinCollected();
	}
	
	@Override
	protected void markLevelWon() {
		// Set by the board's onGoalReached event. GameBase.onBoardEnd reads it through isLevelWon to choose
		// win over lose.
		levelWon = true;
	}
	
	@Override
	protected boolean isLevelWon() {
		return levelWon;
	}
	
	@Override
	public void reset() {
		super.reset();
		boardGroup.toFront();
		hudGroup.toFront();
	}
	
	@Override
	protected void bringHudToFront() {
		boardView.toFront();
		hudGroup.toFront();
		boosterGroup.toFront();
		pauseButton.toFront();
		footer.toFront();
		cloud.toFront();
	}
	
	@Override
	public void onDispose() {
		super.onDispose();
		batch.dispose();
	}
	
	@Override
	protected void onTick() {
		// Do nothing
	}
	
	@Override
	protected void onTimeout() {
	}
}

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
import com.galravo.events.TileType;
import com.galravo.util.Effects;
import com.galravo.util.Initializer.AssetLoader;
import com.galravo.util.Initializer.ButtonAtlas;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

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
	private boolean lineUsed, moveUsed, ready;
	
	// Hud
	private LabelActor scoreLabel, coinLabel, levelLabel;
	/**
	 * Local copy of the stored "<mode index>_Coin" balance. Every purchase writes the new value
	 * straight back to Prefs.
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
		ScreenManager.getInstance().getGame().trackPage("Page_ArcadeStage");
	}

	@Override
	public void load() {
		super.load();

		// Log page view
		ScreenManager.getInstance().getGame().logPageView();
		
		// Extra height above 960, used to place the aim box
		float i = I() - 960;
		float ww = H();
		// qq is the width beyond 640. qq/2 is the shared x offset for the board, HUD and booster
		// panel, so the second blur strip starts at 640 + qq/2.
		float qq = H() - 640;
		
		// Background
		TextureRegion region = new TextureRegion(GameApp.AssetManagerHolder.get("backgrounds/play_bg.jpg", Texture.class));
		RegionActor stage_bg = new RegionActor(region);
		// Centers the 760 background against ww: with ww = 640 this gives -60. The cloud reuses
		// the same x.
		float hhh = - (760 - ww)/2f;
		stage_bg.a_(hhh, 98);
		b(stage_bg);
			
		// Blur 1
		RegionActor blurBg = new RegionActor(AssetLoader.region("blur_bg"));
		blurBg.b(qq/2, I());
		blurBg.a_(0, 0);
		b(blurBg);
		
		// Blur 2
		RegionActor blurBg2 = new RegionActor(AssetLoader.region("blur_bg"));
		blurBg2.b(qq/2, I());
		blurBg2.a_(640 + qq/2, 0);
		b(blurBg2);
		
		// Board
		boardGroup = new Group();
		boardGroup.b(640, 960);
		boardGroup.a_(qq/2, 0);
		b(boardGroup);
		
		// Hud
		hudGroup = new Group();
		hudGroup.b(640, 80);
		hudGroup.a_(qq/2, I() - hudGroup.x());
		b(hudGroup);
		
		// Blur Hud bg
		RegionActor blurHud = new RegionActor(AssetLoader.region("blur_bg2"));
		blurHud.b(ww, 80);
		blurHud.a_(-qq/2, 0);
		hudGroup.c(blurHud);
		
		// Booster group during gameplay
		boosterGroup = new Group();
		// Closed position of the booster panel. slideBoosters returns to 588 + (H() - 640)/2, 100,
		// so the two must stay equal.
		boosterGroup.a_(588 + qq/2, 100);
		b(boosterGroup);
		
		// Booster bg
		RegionActor boosterBg = new RegionActor(AssetLoader.region("dialog_booster_bg"));
		boosterGroup.c(boosterBg);
		
		// Booster: open booster
		magicButton = new ActionButton(AssetLoader.region("btn_magic_open"), 68, 72);
		magicButton.a_(3, -1);
		magicButton.a(4);
		boosterGroup.c(magicButton);
		magicButton.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				magicButton.a(Actions.d(0, 0.2f));
				
				// Slide the booster panel in
				boosterGroup.a(Actions.a(qq/2+ 8, 96, 0.7f));
			}
		}));
		
		// Buy: color bubble
		ActionButton colorBtn = new ActionButton(AssetLoader.region("btn_booster_color"));
		colorBtn.a_(111, 17);
		boosterGroup.c(colorBtn);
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
					GameApp.Prefs.putInt(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.Prefs.flush();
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
		ActionButton boomBtn = new ActionButton(AssetLoader.region("btn_booster_boom"));
		boomBtn.a_(229, 17);
		boosterGroup.c(boomBtn);
		boomBtn.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Boom costs 15 coins and has no per-level limit.
				if(coins >= 15) {
					// Update coin data
					coins -= 15;
					GameApp.Prefs.putInt(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.Prefs.flush();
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
		lineButton = new ActionButton(AssetLoader.region("btn_booster_line"));
		lineButton.a_(347, 17);
		boosterGroup.c(lineButton);
		lineButton.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Aim line costs 20 and can be bought once per level. closeOverlays restores its
				// enabled icon.
				if(coins >= 20 && !lineUsed) {
					// Update coin data
					coins -= 20;
					GameApp.Prefs.putInt(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.Prefs.flush();
					boardView.resetAim();
					lineUsed = true;
					lineButton.setIcon(AssetLoader.region("btn_booster_line_disabled"));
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
		moveButton = new ActionButton(AssetLoader.region("btn_booster_move"));
		moveButton.a_(463, 17);
		boosterGroup.c(moveButton);
		moveButton.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Extra moves cost 20 and can be bought once per level, reset the same way as the
				// aim line.
				if(coins >= 20 && !moveUsed) {
					// Update coin data
					coins -= 20;
					GameApp.Prefs.putInt(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
					GameApp.Prefs.flush();
					boardView.addMoves();
					moveUsed = true;
					moveButton.setIcon(AssetLoader.region("btn_booster_move_disabled"));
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
		ActionButton magicButton2 = new ActionButton(AssetLoader.region("btn_magic"));
		magicButton2.a_(560, -10);
		magicButton2.d(4);
		boosterGroup.c(magicButton2);
		magicButton2.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				slideBoosters(0);
			}
		}));
		
		// Touch
		boardGroup.setTouchable(Touchable.enabled);
		
		// Aimbox
		Group aimbox = new Group();
		// Raised by a third of the height beyond 960: I() = 1140 gives -12 + 60 = 48.
		float ii = - 12 + i/3f;
		aimbox.a_(0, ii);
		boardGroup.c(aimbox);
		aimbox.b(640, 47);
		
		// Data
		RegionActor rectBg = new RegionActor(AssetLoader.region("score_bg"));
		rectBg.a_(32, hudGroup.x() - 60);
		hudGroup.c(rectBg);
		
		scoreLabel = new LabelActor("0", GameApp.AssetManagerHolder.get("fonts/play_score.fnt", BitmapFont.class));
		scoreLabel.a_(rectBg.u() + 86, rectBg.v() + 18);
		hudGroup.c(scoreLabel);
		
		// Coin bg
		coinBg = new RegionActor(AssetLoader.region("coin_bg"));
		coinBg.a_(402, hudGroup.x() - 60);
		hudGroup.c(coinBg);
		
		coinLabel = new LabelActor("0", GameApp.AssetManagerHolder.get("fonts/play_score.fnt", BitmapFont.class));
		coinLabel.a_(coinBg.u() + 56, coinBg.v() + 18);
		hudGroup.c(coinLabel);
		
		// Pause button
		pauseButton = new ActionButton(AssetLoader.region("btn_pause"));
		pauseButton.a_(-37 + boardGroup.u(), 96);
		pauseButton.d(4);
		b(pauseButton);
		pauseButton.setAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				pause();
			}
		}));
		
		// Star process bg
		RegionActor starBg = new RegionActor(AssetLoader.region("star_proccess_bg"));
		starBg.a_(237, hudGroup.x() - 74);
		hudGroup.c(starBg);
		
		// Batch for the star progress sector
		batch = new PolygonSpriteBatch();

		// Star progress sector
		starBar = new SectorActor(AssetLoader.region("star_proccess_active"), -98, -162, batch);
		starBar.a_(239, hudGroup.x() - 72);
		hudGroup.c(starBar);
		
		// Star 1
		star1 = new TextureActor(AssetLoader.region("star_grey"));
		star1.c(star1.w()/2, star1.x()/2);
		hudGroup.c(star1);
		
		// Star 2
		star2 = new TextureActor(AssetLoader.region("star_grey"));
		star2.c(star2.w()/2, star2.x()/2);
		hudGroup.c(star2);
		
		// Star 3
		star3 = new TextureActor(AssetLoader.region("star_grey"));
		star3.c(star3.w()/2, star3.x()/2);
		hudGroup.c(star3);
		
		// Level
		levelLabel = new LabelActor("", GameApp.AssetManagerHolder.get("fonts/play_level.fnt", BitmapFont.class), LabelActor.Alignment.Center);
		levelLabel.a_(320, hudGroup.x() - 27);
		hudGroup.c(levelLabel);
				
		// Add footer
		footer = new RegionActor(AssetLoader.region("footer"));
		footer.a_(-qq/2, -2);
		b(footer);
		
		// Cloud
		cloud = new AlphaRegionActor(ButtonAtlas.region("cloud"));
		cloud.a_(hhh, 0);
		cloud.b(0, 0);
		b(cloud);
		
		// Start
		start();
	}
	
	/**
	 * Slide the booster panel back out after the given delay
	 */
	private void slideBoosters(float delay) {		
		// Purchase buttons pass 0.3 and the close button passes 0. The return x must match the
		// start position set in load.
		magicButton.a((Action) Actions.a(Actions.b(0.2f + delay), Actions.d(1, 0.3f)));
				
		boosterGroup.a(Actions.a(Actions.b(delay),
				Actions.a(588 + (H() - 640)/2, 100, 0.7f)));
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
			star1.setRegion(AssetLoader.region("star_active"));
			Effects.pulse(star1, 0.2f, 0.2f, 2);
		}
		else if(score >= level.star2 && starIndex == 1) {
			starIndex++;
			star2.setRegion(AssetLoader.region("star_active"));
			Effects.pulse(star2, 0.2f, 0.2f, 2);
		}
		else if(score >= level.star3 && starIndex == 2) {
			starIndex++;
			star3.setRegion(AssetLoader.region("star_active"));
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
		// This must follow super.resume, which turns the timer back on for timed levels. A ready
		// board then keeps it stopped.
		super.resume();
		// Keep the timer stopped once the board is ready
		if(isReady()) timerRunning = false;
	}

	@Override
	protected void addScore(float x, float y, int points) {
		super.addScore(x, y, points);
	}
	
	@Override
	protected void loadLevel() {
		// Level number
		int levelNumber = GameApp.Prefs.getInt(LevelData.GameMode.toIndex(LevelData.GameMode.Arcade) + "_CurrentLevel", 1);
		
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
		ready = false;
		coins = GameApp.Prefs.getInt(LevelData.GameMode.toIndex(level.mode) + "_Coin", 0);
		lineUsed = false;
		moveUsed = false;
	}
	
	@Override
	protected void closeOverlays() {
		super.closeOverlays();
		// star process
		float ss = level.star1*100f/(level.star3*1.15f);
		// ss uses the same 0 to 100 scale as updateVertices in act, so each star sits where the
		// bar tip will be at that score.
		Vector2 point = starBar.pointAt(ss);
		star1.setRegion(AssetLoader.region("star_grey"));
		star1.a_(starBar.angleAt(ss) + 90);
		star1.a_(starBar.u() + point.x - star1.w()/2, starBar.v() + point.y - star1.x()/2);
		
		// Star 2 is pulled back 4 and star 3 pushed forward 3 along the bar. Star 3 lands near
		// 100/1.15 + 3, about 89.96.
		ss = level.star2*100f/(level.star3*1.15f) - 4;
		point = starBar.pointAt(ss);
		star2.setRegion(AssetLoader.region("star_grey"));
		star2.a_(starBar.angleAt(ss) + 90);
		star2.a_(starBar.u() + point.x - star2.w()/2, starBar.v() + point.y - star2.x()/2);
		
		ss = level.star3*100f/(level.star3*1.15f) + 3;
		point = starBar.pointAt(ss);
		star3.setRegion(AssetLoader.region("star_grey"));
		star3.a_(starBar.angleAt(ss) + 90);
		star3.a_(starBar.u() + point.x - star3.w()/2, starBar.v() + point.y - star3.x()/2);
		
		// Level label
		levelLabel.setText("" + level.levelNumber);
		
		// Boosters
		lineButton.setIcon(AssetLoader.region("btn_booster_line"));
		// Restores the icons a purchase disabled, matching the lineUsed and moveUsed flags cleared
		// in resetState.
		moveButton.setIcon(AssetLoader.region("btn_booster_move"));
	}

	@Override
	public void start() {
		// Let the base class gets started
		super.start();
		
		// Draw board
		b(boardView);
	}
	
	@Override
	protected void collectCoin(float x, float y) {
		// Increase coin
		super.collectCoin(x, y);
		
		// Fly a coin up to the coin counter
		final TextureActor coinSprite = new TextureActor(AssetLoader.region("coin"));
		// super.collectCoin has already stored the coin. The HUD counter only gains it in the
		// trailing run step, 0.6 s later.
		coinSprite.a_(boardView.u() + x + 8, boardView.v() + y + 5);
		coinSprite.a(Actions.a(Actions.b(Actions.c(44, 47, 0.6f),
				Actions.a(hudGroup.u() + coinBg.u() + 7, hudGroup.v() + coinBg.v() + 2, 0.6f)),
				Actions.run(new Runnable() { 
					public void run() {
						coins++;
						coinSprite.i();
					}
				}))
				);
		b(coinSprite);
		
		// Tracking
		ScreenManager.getInstance().getGame().logCoin();
	}
	
	@Override
	protected void markReady() {
		// Set by the board's onShow event. GameBase.onBoardEnd reads it through isReady to choose
		// win over lose.
		ready = true;
	}
	
	@Override
	protected boolean isReady() {
		return ready;
	}
	
	@Override
	public void reset() {
		super.reset();
		boardGroup.G();
		hudGroup.G();
	}
	
	@Override
	protected void hideAll() {
		boardView.G();
		hudGroup.G();
		boosterGroup.G();
		pauseButton.G();
		footer.G();
		cloud.G();
	}
	
	@Override
	public void r() {
		super.r();
		batch.r();
	}
	
	@Override
	protected void onTick() {
		// Do nothing
	}
	
	@Override
	protected void onTimeout() {
	}
}

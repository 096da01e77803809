package com.galravo.play;

import com.galravo.actors.BubbleBoard;
import com.galravo.core.ScreenManager;
import com.galravo.core.SoundManager;
import com.galravo.dialog.GameOverDialog;
import com.galravo.dialog.MissionDialog;
import com.galravo.dialog.PauseDialog;
import com.galravo.dialog.WinDialog;
import com.galravo.events.BoardModel;
import com.galravo.events.LevelData;
import com.galravo.events.GameListener.TouchListener;
import com.galravo.util.Settings;
import com.galravo.monsterbubble.GameApp;

/**
 * This is based class for the game play (layouts, timer, score, etc.)
 * 
 */
public class GameBase extends GameStage {

	/** Game base variables **/
	protected int targetScore;
	/**
	 * score is the displayed value that act eases toward targetScore. getScore returns
	 * targetScore, the real total.
	 */
	protected int score;
	protected boolean hasTimeLimit;
	/**
	 * timeShown is the displayed time. act moves it toward timeLeft at Settings.countSpeed per
	 * second.
	 */
	protected double timeLeft, timeLimit, timeShown;
	protected int initialMoves;
	protected int movesLeft;
	protected boolean timerRunning = false;
	protected boolean limitedMoves;
	protected BoardModel board;
	/**
	 * act holds the win and lose dialogs back until this reaches 0.
	 */
	protected int pendingAnims;
	protected int shotCount;
	// UI
	protected BubbleBoard boardView = null;
	protected LevelData level;
	
	// Extra modal screens
	private PauseDialog pauseDialog;
	private MissionDialog missionDialog;	

	@Override
	public void load() {
		resetLayout();
	}

	/**
	 * Change the screen when win
	 */
	protected void onWin() {
		if(pauseDialog != null && pauseDialog.isShowing()) pauseDialog.hide();
		// Hide timer
		SoundManager.getInstance().onPause(false);
		
		// Stop timer
		timerRunning = false;
		
		// Show dialog
		addActor(new WinDialog(this));
		
		// Reset music
		SoundManager.getInstance().updateMusic(SoundManager.MusicScene.Play, false);
	}

	/**
	 * Change the screen when game over / lose
	 */
	protected void onLose() {
		// Sound effect
		SoundManager.getInstance().playSound(SoundManager.SoundEffect.Fail);
		if(pauseDialog != null && pauseDialog.isShowing()) pauseDialog.hide();
		// Hide timer
		SoundManager.getInstance().onPause(false);
		
		// Stop timer
		timerRunning = false;
		
		// Show dialog
		addActor(new GameOverDialog(this));
		
		// Reset music
		SoundManager.getInstance().updateMusic(SoundManager.MusicScene.Play, false);
	}

	/**
	 * Pause the game and display pause dialog
	 */
	public void pause() {
		// Update flag
		if(state == State.Wait) {
			// This only runs from Wait, so repeat calls and calls during the mission, finish or
			// game over do nothing.
			timerRunning = false;
			
			// Background
			boardView.pause();
			
			// Hide timer
			SoundManager.getInstance().onPause(false);
			
			// Stop music
			SoundManager.getInstance().updateMusic(SoundManager.MusicScene.Play, false);
			
			// Change state
			state = State.Pause;
			
			// Show dialog
			pauseDialog = new PauseDialog(this);
			addActor(pauseDialog);
		}
	}
	
	/**
	 * Resume from pause dialog
	 */
	public void resume() {
		// Change state
		state = State.Wait;
		
		// Background
		boardView.resume();
		
		// Time resume
		if(hasTimeLimit) timerRunning = true;
		
		// Resume music
		SoundManager.getInstance().updateMusic(SoundManager.MusicScene.Play, true);
	}
	
	/**
	 * Start mission dialog
	 */
	public void startMission() {
		if(state == State.Wait) {
			// Stop timer
			timerRunning = false;
			
			// Update state
			state = State.Mission;
			
			// Show dialog
			missionDialog = new MissionDialog(this);
			addActor(missionDialog);
		}
	}
	
	/**
	 * Reset everything 
	 */
	public void reset() {
		// Update state
		state = State.Wait;
		
		// Board reset
		boardView.lowerBoard();
		
		// Allow reset anim
		boardView.setVisible(true);
	}
	
	/**
	 * Add points to the target score
	 */
	protected void addScore(float x, float y, int points) {
		// Only targetScore changes here. act then eases score toward it frame by frame.
		targetScore += points;
	}

	/**
	 * Store one more coin for the current mode
	 */
	protected void collectCoin(float x, float y) {
		// Each call reads, increments and flushes the mode's "_Coin" key. Any cached count in a
		// subclass is not touched.
		int coins = GameApp.prefs.getInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", 0);
		coins += 1;
		GameApp.prefs.putInteger(LevelData.GameMode.toIndex(level.mode) + "_Coin", coins);
		GameApp.prefs.flush();
	}
	
	/*
	 * protected methods
	 */
	protected void onBoardEnd() {
		// The base isLevelWon always returns true, so without an override every board end counts as a
		// win.
		if(isLevelWon()) {
			onWinEffects();
			state = State.Finish;
		} else {
			onLoseEffects();
			state = State.GameOver;
		}
	}

	protected void resetState() {
		hasTimeLimit = false;
		timerRunning = false;
		double limit = level.timeLimit;
		timeLeft = timeLimit = limit;
		timeShown = limit;
		limitedMoves = false;
		initialMoves = movesLeft = level.moves;
		if(level.moves > 0) limitedMoves = true;
		// A level with both moves and a time limit plays on the timer only, because limitedMoves
		// is cleared when timeLimit > 0.
		if(level.timeLimit > 0) {hasTimeLimit = true; limitedMoves = false;};
		// Reset
		targetScore = 0; score = 0;
		// Wait is the state that pause and startMission require.
		pendingAnims = 0;
		shotCount = 0;
		state = State.Wait;
	}
	
	protected void closeOverlays() {
		// Close pause dialog
		if(pauseDialog != null && pauseDialog.isShowing()) pauseDialog.hide();
		
		// Close special effects
		if(boardView != null) boardView.remove();
		
		// Update timelimit indicator
		onTick();
	}
	
	protected void loadLevel() {
		// Pick level
		level = new LevelData();
	}
	
	/**
	 * Order matters: resetState reads level, and subclass closeOverlays reads level stars. On the
	 * first call boardView is still null, which closeOverlays allows.
	 */
	public void start() {
		// Load level according to specific mode
		loadLevel();
		
		// Reset members
		resetState();
		
		// Close overlays
		closeOverlays();
		
		// Pick a music track
		SoundManager.getInstance().pickRandomTrack();
		
		// Update music looks like gameplay
		SoundManager.getInstance().updateMusic(SoundManager.MusicScene.Play, true);
		
		// Create model
		board = new BoardModel();
		board.initFromLevel(level);
				
		// Create board
		boardView = new BubbleBoard(board);
		boardView.setSize(639.9998f, getHeight());
		boardView.setPosition((getWidth() - boardView.getWidth())/2, 0);
		
		// Now also draw the current state in our view
		boardView.build();
		
		// Listen to board view events
		boardView.setListener(new TouchListener() {
			@Override
			public void onBoardEnded() {
				onBoardEnd();
			}

			@Override
			public void onCoinCollected(float x, float y) {
				// Coin collected
				collectCoin(x,y);
			}

			@Override
			public void onPointsScored(float x, float y, int points) {
				// Update score
				addScore(x, y, points);
			}

			@Override
			public void onBoardRisen() {
				// Bring the HUD back over the risen board
				bringHudToFront();
			}

			@Override
			public void onGoalReached() {
				markLevelWon();
			}

			@Override
			public void onBubbleFired() {
				shotCount++;
				onShotFired();
			}
		});
		
		// Start
		boardView.setVisible(false);
		
		// Start level: show the mission dialog
		startMission();
	}
	
	public int getScore() {
		return targetScore;
	}

	public int getShotCount() {
		return shotCount;
	}

	/**
	 * Per-frame hook, called at the end of act.
	 */
	public void update(float delta) {
	}

	/**
	 * Disposal hook: subclasses free their own resources here and call super.
	 */
	public void onDispose() {
		super.dispose();
	}

	@Override
	public void dispose() {
		onDispose();
	}
	
	public LevelData getLevel() {
		return level;
	}
	
	/**
	 * Game core: update score, timer 
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// Tick animation
		if(score < targetScore) {
			// Each frame closes 5% of the gap, at least 5 points, capped at targetScore. A gap of
			// 1000 adds 50; a gap of 60 adds 5.
			int value = (int) ((targetScore - score) * 0.05);
			if(value < 5) value = 5;
			
			if(score + value <= targetScore) score += value;
			else score = targetScore;						
		}
		
		// Tick time
		if(timerRunning && hasTimeLimit) {
			// At or below 0 the timer stops once and calls onTimeout before boardView.finishAutoFire().
			// Otherwise timeShown moves by countSpeed * delta and snaps to timeLeft once within
			// one step.
			if((timeLeft -= delta) <= 0) {
				// Do change state
				timerRunning = false;
				timeShown = 0;
				SoundManager.getInstance().onPause(false);
				// Tick when timer out
				onTimeout();
				boardView.finishAutoFire();
			}
			else {
				// Check if the time is running out
				if(timeLeft > 10) SoundManager.getInstance().onPause(false); 
				else SoundManager.getInstance().onPause(true);
				
				// Inc | dec time shown
				if(timeShown + Settings.countSpeed * delta < timeLeft) timeShown += delta * Settings.countSpeed;
				else if(timeShown - Settings.countSpeed * delta > timeLeft) {
					timeShown -= delta * Settings.countSpeed;
				}
				else timeShown = timeLeft;
			}
			
			// Tick event
			onTick();
		}	
		
		// Wait for pending animations before showing the result
		if(state == State.Finish && pendingAnims == 0) {
			// Change state
			state = State.None;
			// The state goes to None first so the win dialog opens only once.
			onWin();
		}
		else if(state == State.GameOver && pendingAnims == 0) {
			// The same one-shot guard for the lose dialog.
			state = State.None;
			onLose();
		}
		
		update(delta);
	}
	
	@Override
	public void onBack() {
		// Only pauses from Wait; other states ignore it.
		if(state == State.Wait) pause();
	}

	/**
	 * From Wait this pauses; from Pause it dismisses the dialog and resumes. Every other state is
	 * ignored.
	 */
	@Override
	public void goBack() {
		// Wait state
		if(state == State.Wait) pause();
		// Pause state
		else if(state == State.Pause) {
			// Close pause dialog
			if(pauseDialog != null && pauseDialog.isShowing()) pauseDialog.dismiss();
			// Log page view
			ScreenManager.getInstance().getGame().showBanner();
			// Resume board
			resume();
		}
	}
	
	private void onWinEffects() {
	}

	private void onLoseEffects() {
	}
	
	/**
	 * Ticks this is for timer update
	 */
	protected void onTick() {
		// Needs to be overriden by inheritors
	}
	
	/**
	 * Runs out timer
	 */
	protected void onTimeout() {
		// Needs to be overriden by inheritors
	}

	/**
	 * Level won - call to mark that the goal was reached
	 */
	protected void markLevelWon() {
		// No need here
	}

	/**
	 * Counts as won from the beginning
	 */
	protected boolean isLevelWon() {
		return true;
	}
	
	public int getBonusCoins() {
		return 0;
	}
	
	/**
	 * A bubble has been shot
	 */
	protected void onShotFired() {
		// Needs to be overriden by inheritors
	}
	
	protected void bringHudToFront() {
		// Needs to be overriden by inheritors
	}
}

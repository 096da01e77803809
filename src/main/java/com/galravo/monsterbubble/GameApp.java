/*
 * Static assets and prefs are only set when libGDX calls create, so code that reads them earlier
 * sees null. create gives the game to the ScreenManager singleton and opens the loading screen.
 * dispose lets the base Game release its current screen, then disposes the screen manager, and
 * disposes the asset manager last. Every other public method passes its arguments unchanged to the
 * GameListener held from the constructor, and returns the listener's answer where it has one.
 */
package com.galravo.monsterbubble;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.galravo.core.ScreenManager;
import com.galravo.events.GameListener;

/**
 * The libGDX game. It owns the one AssetManager and the "Settings" preferences (the store the
 * activity writes too), and passes the game's platform requests on to the activity.
 */
public class GameApp extends Game {
    public enum Platform {Android}

    public static Platform platform;
    public static AssetManager assets;
    public static Preferences prefs;

    /**
     * Must not be null, since each forwarding method dereferences it without a check.
     */
    private final GameListener listener;

    public GameApp(GameListener listener) {
        this.listener = listener;
    }

    @Override
    public void create() {
        // Held statically so other classes reach it without a GameApp reference.
        assets = new AssetManager();
        prefs = Gdx.app.getPreferences("Settings");
        // The manager gets the game before it is asked for the first screen.
        ScreenManager.getInstance().setGame(this);
        ScreenManager.getInstance().show(ScreenManager.ScreenId.LOADING);
    }

    @Override
    public void dispose() {
        // The base Game's dispose runs first, then the screens are disposed, and the assets go
        // last, after everything that draws with them.
        super.dispose();
        ScreenManager.getInstance().dispose();
        assets.dispose();
    }

    public boolean isLoggedIn() {
        return listener.isLoggedIn();
    }

    public void login(GameListener.BoardListener onLogin) {
        listener.login(onLogin);
    }

    public void logout() {
        listener.logout();
    }

    public void loadScores(GameListener.BoardListener onLoaded) {
        listener.loadScores(onLoaded);
    }

    /**
     * gameMode and level reach the listener exactly as given; this class does not check or map
     * them.
     */
    public void loadLeaderboard(int gameMode, int level, GameListener.SummaryListener onSummary) {
        listener.loadLeaderboard(gameMode, level, onSummary);
    }

    public void submitScore(int score, int stars, int gameType, GameListener.RefreshListener onSaved) {
        listener.submitScore(score, stars, gameType, onSaved);
    }

    /**
     * newStage and stars are passed through untouched, and this class keeps no score state of its
     * own.
     */
    public void submitLevelScore(int score, int level, boolean newStage, int stars, int gameType, GameListener.RefreshListener onSaved) {
        listener.submitLevelScore(score, level, newStage, stars, gameType, onSaved);
    }

    public void submitTotalStars(int totalStars, int gameType) {
        listener.submitTotalStars(totalStars, gameType);
    }

    public void updateLevelProgress(int level, int gameType) {
        listener.updateLevelProgress(level, gameType);
    }

    public void trackLevelComplete(int level, int shots, int score, int fails, int gameType) {
        listener.trackLevelComplete(level, shots, score, fails, gameType);
    }

    public void saveProgress() {
        listener.saveProgress();
    }

    public void shareScore(int score, int stars, int gameType) {
        listener.shareScore(score, stars, gameType);
    }

    public void shareLevelScore(int score, int gameType, int level, int stars) {
        listener.shareLevelScore(score, gameType, level, stars);
    }

    public void shareRecord(int score, int level) {
        listener.shareRecord(score, level);
    }

    public void shareGame() {
        listener.shareGame();
    }

    /**
     * Returns the listener's answer unchanged.
     */
    public boolean rateGame() {
        return listener.rateGame();
    }

    public void exitGame() {
        listener.exitGame();
    }

    public void showAchievements() {
        listener.showAchievements();
    }

    public void showLeaderboards() {
        listener.showLeaderboards();
    }

    public void onCoinCollected() {
        listener.onCoinCollected();
    }

    /**
     * mode is passed on as given, with no check on its value here.
     */
    public void showInterstitial(int mode) {
        listener.showInterstitial(mode);
    }

    public void showNativeAd(int adIndex) {
        listener.showNativeAd(adIndex);
    }

    public void showBanner() {
        listener.showBanner();
    }

    public void trackScreen(String screenName) {
        listener.trackScreen(screenName);
    }

    public void trackEvent(String category, String label) {
        listener.trackEvent(category, label);
    }
}

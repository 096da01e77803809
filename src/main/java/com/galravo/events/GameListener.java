/*
 * Declares the calls game code makes into the hosting platform: sharing, ads, score and level
 * submission, leaderboards, login, achievements, progress saving and analytics. Nested
 * single-method callback interfaces carry results back. RefreshListener answers after a save,
 * SummaryListener and BoardListener bring loaded scores, and BoardListener.onLoggedIn answers a
 * login.
 */
package com.galravo.events;

import java.util.ArrayList;
import java.util.List;

public interface GameListener {
    void shareScore(int score, int stars, int gameType);
    void shareLevelScore(int score, int gameType, int level, int stars);
    void showNativeAd(int adIndex);
    void submitScore(int score, int stars, int gameType, RefreshListener onSaved);
    void loadLeaderboard(int gameMode, int level, SummaryListener onSummary);
    void submitLevelScore(int score, int level, boolean newStage, int stars, int gameType, RefreshListener onSaved);

    void loadScores(BoardListener onLoaded);

    void shareRecord(int score, int level);
    void showLeaderboards();
    void logout();
    void updateLevelProgress(int level, int gameType);
    void showInterstitial(int mode);
    boolean login(BoardListener onLogin);
    void shareGame();
    void onCoinCollected();
    boolean rateGame();
    void exitGame();
    void showAchievements();
    void saveProgress();

    void trackScreen(String screenName);
    void trackEvent(String category, String label);
    boolean isLoggedIn();

    void trackLevelComplete(int level, int shots, int score, int fails, int gameType);

    void submitTotalStars(int totalStars, int gameType);

    void showBanner();


    /**
     * The effects call this once for each board cell they strike, passing the column and then the
     * row.
     */
    interface CellListener {
        void onCellHit(int col, int row);
    }

    interface RefreshListener {
        void onRefresh();
    }

    interface ResultListener {
        void onResult(List<String> labels, List<Integer> scores);
    }

    interface SummaryListener {
        void onSummary(List<String> ids, List<Integer> scores, List<String> names);
    }

    interface BoardListener {
        void onScoresLoaded(ArrayList<ArrayList<Integer>> scoreLists);
        void onLoggedIn();
    }

    /**
     * SpriteAnimationActor calls this at most once, when its animation, and any fade-out after it,
     * ends.
     */
    interface CompletionListener {
        void onComplete();
    }

    /**
     * Board and shot events; the float pairs give the screen position where a coin was collected
     * or points were scored.
     */
    interface TouchListener {
        void onGoalReached();
        void onCoinCollected(float x, float y);
        void onPointsScored(float x, float y, int points);
        void onBoardEnded();
        void onBoardRisen();
        void onBubbleFired();
    }
}

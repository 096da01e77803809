package com.galravo.events;

import java.util.ArrayList;
import java.util.List;

public interface GameListener {
    void onBubblePopped(int col, int row, int freezeHole);
    void onAreaCleared(int col, int row, int matches, int addScore);
    void onScoreChanged(int score);
    void onBoardChanged(int col, int row, int moves, RefreshListener listener);
    void onLevelStarted(int lockBubble, int worldId, SummaryListener listener);
    void onBoardRefreshed(int col, int row, boolean influence, int freezeHole, int oPosY, RefreshListener listener);

    void onCellSelected(BoardListener listener);

    void onBubbleSwapped(int col, int row);
    void onReset();
    void onCleanup();
    void onCellChanged(int col, int row);
    void showInterstitial(int mode);
    boolean canSelectCell(BoardListener listener);
    void onHint();
    void onLevelFailed();
    boolean isBusy();
    void onGameOver();
    void onLevelComplete();
    void onUndo();

    void onMessageShown(String message);
    void onDialogShown(String iap_price, String action);
    boolean hasMoves();

    void onComboReached(int combo, int col, int row, int matches, int addScore);

    void onBubbleAdded(int col, int row);

    void onShotReady();


    /**
     * Called once per cell hit by DelayedHitEffect and ThunderEffect, with grid column and row.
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
        void onSummary(List<String> labels, List<Integer> scores, List<String> tags);
    }

    interface BoardListener {
        void onBoardLoaded(ArrayList<ArrayList<Integer>> board);
        void onBoardCleared();
    }

    /**
     * SpriteAnimationActor calls this at most once per actor, after its animation and any fade
     * end, before removing itself.
     */
    interface CompletionListener {
        void onComplete();
    }

    interface TouchListener {
        void onShow();
        void onDrag(float x, float y);
        void onTouchDown(float x, float y, int pointer);
        void onHide();
        void onTouchUp();
        void onDispose();
    }
}

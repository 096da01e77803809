/*
 * A lazily created singleton whose public activity and fbUserID fields are set by other code for
 * later callers. Each method starts a new thread that makes one or more blocking ScoreServer
 * calls. Every method except updateLastLevel can then post a runnable that hands the result to a
 * listener. Nothing orders or joins these threads, so two calls started together can deliver their
 * results in either order.
 */
package com.galravo.util;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.galravo.events.GameListener;
import com.shephertz.app42.ScoreServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The online score server. Every call runs on its own thread; results reach the listeners on the
 * game's GL thread, since they build actors.
 */
public class AsyncApp42ServiceApi {
    private static AsyncApp42ServiceApi instance;

    public Activity activity;
    // The signed-in Facebook user's id, the user name on the score server
    public String fbUserID;

    /**
     * Created on the first call and reused afterwards, so the fields keep their values between
     * callers.
     */
    public static AsyncApp42ServiceApi instance() {
        if (instance == null) {
            instance = new AsyncApp42ServiceApi();
        }
        return instance;
    }

    public void saveUserScore(final String gameName, final String userId, final int score,
            final GameListener.RefreshListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScoreServer.saveUserScore(gameName, userId, score);
                // A null listener is allowed only here; the other callbacks are invoked without a
                // check.
                if (listener != null) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRefresh();
                        }
                    });
                }
            }
        }).start();
    }

    public void updateLastLevel(final int level, final int mode, final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ScoreServer takes the user first and the level last, the reverse of this
                // method's parameters.
                ScoreServer.updateLastLevel(userId, mode, level);
            }
        }).start();
    }

    // Best scores of the user and Facebook friends in gameName, highest first
    public void getTopNRankersFromFacebook(final String gameName, final String fbToken,
            final GameListener.SummaryListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Empty lists that the ScoreServer call fills; the posted runnable captures the
                // same objects, so the listener reads them only after the fill has returned.
                final List<String> ids = new ArrayList<String>();
                final List<Integer> scores = new ArrayList<Integer>();
                final List<String> names = new ArrayList<String>();
                ScoreServer.getTopNRankersFromFacebook(gameName, fbToken, ids, scores, names);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSummary(ids, scores, names);
                    }
                });
            }
        }).start();
    }

    public void linkUserFacebookAccount(final String userId, final String fbToken,
            final GameListener.BoardListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScoreServer.linkUserFacebookAccount(userId, fbToken);
                // The listener is told once the link call returns; nothing about its outcome is
                // passed on.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoggedIn();
                    }
                });
            }
        }).start();
    }

    // List 0 holds the user's score of each campaign (mode 3) level, 1 to 112, 0 where none
    public void synScoreServerToLocal(final String userId, final GameListener.BoardListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> levelScores = new ArrayList<Integer>();
                // One blocking request per level, in order, so the thread makes 112 requests
                // before posting anything; level 7, for example, reads board MonsterBubble_3_7.
                for (int level = 1; level <= 112; level++) {
                    levelScores.add(ScoreServer.getBestScore("MonsterBubble_3_" + level, userId));
                }
                // The per-level list is wrapped as the only element of an outer list.
                final ArrayList<ArrayList<Integer>> scoreLists = new ArrayList<ArrayList<Integer>>();
                scoreLists.add(levelScores);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScoresLoaded(scoreLists);
                    }
                });
            }
        }).start();
    }
}

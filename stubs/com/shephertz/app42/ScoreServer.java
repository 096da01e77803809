/*
 * Stand-in for the App42 (ShepHertz) cloud score server behind com.galravo.util.AsyncApp42ServiceApi.
 * In memory, no network: it keeps each user's best score per game name and each user's last level
 * per mode, links users to their Facebook login, and ranks a Facebook user and friends (read from
 * the Facebook stand-in com.facebook.Session through the access token).
 */
package com.shephertz.app42;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    // game name -> user -> best score
    private static final Map<String, Map<String, Integer>> scores = new HashMap<String, Map<String, Integer>>();
    // "user_mode" -> last level
    public static final Map<String, Integer> lastLevels = new HashMap<String, Integer>();

    public static synchronized void saveUserScore(String gameName, String userName, int score) {
        if (!scores.containsKey(gameName)) {
            scores.put(gameName, new HashMap<String, Integer>());
        }
        Integer best = scores.get(gameName).get(userName);
        if (best == null || score > best) {
            scores.get(gameName).put(userName, score);
        }
    }

    // 0 when the user has no score in that game
    public static synchronized int getBestScore(String gameName, String userName) {
        Map<String, Integer> game = scores.get(gameName);
        Integer best = game == null ? null : game.get(userName);
        return best == null ? 0 : best;
    }

    public static synchronized void updateLastLevel(String userName, int mode, int level) {
        lastLevels.put(userName + "_" + mode, level);
    }

    public static void linkUserFacebookAccount(String userName, String fbToken) {
        if (!signedIn(fbToken).getUserId().equals(userName)) {
            throw new IllegalArgumentException("token of another Facebook user");
        }
    }

    // Fills ids, scores and names with the token's user and friends who have a score, best first
    public static synchronized void getTopNRankersFromFacebook(String gameName, String fbToken,
            List<String> ids, List<Integer> scores, List<String> names) {
        Session session = signedIn(fbToken);
        final Map<String, String> people = new HashMap<String, String>(session.getFriends());
        people.put(session.getUserId(), session.getUserName());
        final Map<String, Integer> game = ScoreServer.scores.containsKey(gameName)
                ? ScoreServer.scores.get(gameName) : new HashMap<String, Integer>();
        List<String> ranked = new ArrayList<String>(people.keySet());
        ranked.retainAll(game.keySet());
        Collections.sort(ranked, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return game.get(b) - game.get(a);
            }
        });
        for (String id : ranked) {
            ids.add(id);
            scores.add(game.get(id));
            names.add(people.get(id));
        }
    }

    private static Session signedIn(String fbToken) {
        Session session = Session.getActiveSession();
        if (session == null || !session.getAccessToken().equals(fbToken)) {
            throw new IllegalArgumentException("Facebook token not valid");
        }
        return session;
    }
}

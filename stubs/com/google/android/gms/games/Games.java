// Stand-in for Google Play Games' Games (com.google.android.gms.games): achievements (h) and leaderboards (k),
// kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    // achievements
    public static final class h {
        public static final Set<String> unlocked = new LinkedHashSet<String>();
        // steps of incremental achievements
        public static final Map<String, Integer> steps = new HashMap<String, Integer>();

        // unlock
        public static void a(GoogleApiClient client, String id) {
            unlocked.add(id);
        }

        // increment
        public static void a(GoogleApiClient client, String id, int numSteps) {
            steps.merge(id, numSteps, Integer::sum);
        }

        // the achievements screen
        public static Intent a(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    // leaderboards
    public static final class k {
        // best score submitted to each leaderboard
        public static final Map<String, Long> scores = new HashMap<String, Long>();

        // submit a score
        public static void a(GoogleApiClient client, String id, long score) {
            scores.merge(id, score, Math::max);
        }

        // the leaderboards screen
        public static Intent a(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }
}

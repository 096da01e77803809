// Stand-in for Google's Play Games sign-in helper (com.google.example.games.basegameutils.GameHelper):
// signed out at start; a sign-in the user starts succeeds at once, disconnect signs out.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public static final int CLIENT_GAMES = 1;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean signedIn;
    public int maxAutoSignInAttempts;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void setMaxAutoSignInAttempts(int max) {
        maxAutoSignInAttempts = max;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here, so nothing is connected and no automatic sign-in happens on start, unlike the
     * real helper.
     */
    public void onStart(Activity activity) {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    /**
     * Succeeds at once and calls the listener before returning, with no connection or consent
     * screen, unlike the real asynchronous sign-in.
     */
    public void beginUserInitiatedSignIn() {
        signedIn = true;
        listener.onSignInSucceeded();
    }

    public void disconnect() {
        signedIn = false;
    }
}

package com.galravo.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.galravo.events.GameListener;
import com.galravo.monsterbubble.GameApp;

/**
 * The Facebook login, kept across the activity's life; PikachuActivity forwards its lifecycle here.
 */
public class FacebookManager {
    private static FacebookManager instance;

    public static FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onCreate2() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy() {
    }

    // false when not logged in, so the caller shares another way
    public boolean postStatusUpdate(String title, String description, String link, String pictureUrl) {
        Session session = Session.getActiveSession();
        if (session == null) {
            return false;
        }
        session.post(title, description, link, pictureUrl);
        return true;
    }

    public boolean isLogin() {
        return Session.getActiveSession() != null;
    }

    public String getAccessToken() {
        Session session = Session.getActiveSession();
        return session == null ? null : session.getAccessToken();
    }

    /**
     * Keeps the user's id ("UserName") and name ("FullName") in the game's prefs and as the score
     * server's user, then runs onLoggedIn on the UI thread. A cancelled login calls nothing.
     */
    public void login(Activity activity, final GameListener.CompletionListener onLoggedIn) {
        Session session = Session.openActiveSession();
        if (session == null) {
            return;
        }
        GameApp.prefs.putString("UserName", session.getUserId());
        GameApp.prefs.putString("FullName", session.getUserName());
        GameApp.prefs.flush();
        AsyncApp42ServiceApi.instance().fbUserID = session.getUserId();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoggedIn.onComplete();
            }
        });
    }

    public void logOut() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }
}

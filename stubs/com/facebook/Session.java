/*
 * Stand-in for the Facebook Android SDK (login session, the signed-in user, friends, feed posts),
 * used by com.galravo.util.FacebookManager. In memory, no network. The user who signs in is set by
 * the system properties "facebook.user.id" and "facebook.user.name"; "facebook.friends" lists the
 * user's friends as "id:name,id:name". Without "facebook.user.id" a login is cancelled.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {
    // Every post made, as {title, description, link, pictureUrl}
    public static final List<String[]> posts = new ArrayList<String[]>();

    private static Session active;

    private final String userId = System.getProperty("facebook.user.id");
    private final String userName = System.getProperty("facebook.user.name", userId);
    private final String accessToken = UUID.randomUUID().toString();

    public static synchronized Session openActiveSession() {
        Session session = new Session();
        if (session.userId == null) {
            return null;
        }
        active = session;
        return active;
    }

    public static synchronized Session getActiveSession() {
        return active;
    }

    public void closeAndClearTokenInformation() {
        synchronized (Session.class) {
            if (active == this) {
                active = null;
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void post(String title, String description, String link, String pictureUrl) {
        synchronized (posts) {
            posts.add(new String[] {title, description, link, pictureUrl});
        }
    }

    // Friends' ids and names
    public Map<String, String> getFriends() {
        Map<String, String> friends = new LinkedHashMap<String, String>();
        for (String friend : System.getProperty("facebook.friends", "").split(",")) {
            if (friend.contains(":")) {
                friends.put(friend.substring(0, friend.indexOf(':')), friend.substring(friend.indexOf(':') + 1));
            }
        }
        return friends;
    }
}

package com.alvovan.lib.managers;

import com.alvovan.lib.server.listeners.RequestListener;

/**
 * The user's content on the game's server.
 */
public class ContentManager {

    private static ContentManager sInstance;

    public static ContentManager init() {
        sInstance = new ContentManager();
        return sInstance;
    }

    public static ContentManager getInstance() {
        return sInstance;
    }

    /** Logs the Facebook user in to the server; the names, gender and birth date may be null. */
    public void facebookConnect(String email, String fbUserId, String fbToken, String firstName, String lastName,
                                String gender, String birthDate, RequestListener listener) {
        RequestsManager.getInstance().post("/facebook_connect", RequestsManager.form("email", email,
                "fb_user_id", fbUserId, "fb_token", fbToken, "first_name", firstName, "last_name", lastName,
                "gender", gender, "birth_date", birthDate), listener);
    }
}

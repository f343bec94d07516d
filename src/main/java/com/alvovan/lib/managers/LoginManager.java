/*
 * A singleton set by init that holds no session state of its own: being logged in means
 * ConnectionManager has a token. login and logout skip the request and call alreadyLoggedIn or
 * alreadyLoggedOut when the state already matches. logout clears the token only after the server
 * reports success, then flags the Facebook and Google sessions in shared preferences.
 */
package com.alvovan.lib.managers;

import android.support.v4.app.FragmentActivity;

import com.alvovan.lib.dialogs.LoginDialog;
import com.alvovan.lib.enums.SharedPrefKey;
import com.alvovan.lib.listeners.LoginListener;
import com.alvovan.lib.server.ConnectionManager;

/**
 * The user's session with the game's server: log in by user name and password, log out, and the
 * login dialog.
 */
public class LoginManager {

    /**
     * GoogleSignInSupportFragmentActivity looks the dialog up by this tag to pass it the Google
     * sign-in.
     */
    public static final String LOGIN_DIALOG_TAG = "loginDialog";

    private static LoginManager sInstance;

    public static LoginManager init() {
        sInstance = new LoginManager();
        return sInstance;
    }

    /**
     * Null until init is called.
     */
    public static LoginManager getInstance() {
        return sInstance;
    }

    public boolean isLoggedIn() {
        return ConnectionManager.getToken() != null;
    }

    public void login(String userName, String password, LoginListener listener) {
        if (isLoggedIn()) {
            listener.alreadyLoggedIn();
            return;
        }
        // The listener gets the server's answer directly; this method stores no token itself.
        RequestsManager.getInstance().post("/login", RequestsManager.form("username", userName, "password", password), listener);
    }

    /** Ends the session on the server; the Facebook and Google sessions are closed at the next login dialog. */
    public void logout(final LoginListener listener) {
        if (!isLoggedIn()) {
            listener.alreadyLoggedOut();
            return;
        }
        // Relay passes failures straight to the listener, so a failed logout keeps the token.
        RequestsManager.getInstance().post("/logout", RequestsManager.form("token", ConnectionManager.getToken()), new ContentManager.Relay(listener) {
            @Override
            public void onRequestSucceed(Object object) {
                ConnectionManager.setToken(null);
                SharedPrefManager.getInstance().putBoolean(SharedPrefKey.CLOSE_FACEBOOK_SESSION.getValue(), true);
                SharedPrefManager.getInstance().putBoolean(SharedPrefKey.DISCONNECT_FROM_GOOGLE_PLUS.getValue(), true);
                listener.onRequestSucceed(object);
            }
        });
    }

    public void showLoginDialog(FragmentActivity activity) {
        new LoginDialog().show(activity.getSupportFragmentManager(), LOGIN_DIALOG_TAG);
    }
}

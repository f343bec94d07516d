package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's UiLifecycleHelper (sign-in service, not served here): keeps an
 * active session and tells the callback of its changes while the screen lives.
 */
public class UiLifecycleHelper {

    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null || Session.getActiveSession().isClosed()) {
            Session.setActiveSession(new Session());
        }
        Session.getActiveSession().mCallbacks.add(mCallback);
    }

    public void onResume() {
    }

    /**
     * Empty, unlike the SDK, which passes the result to the active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onDestroy() {
        Session.getActiveSession().mCallbacks.remove(mCallback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}

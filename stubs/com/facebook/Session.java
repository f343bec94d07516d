package com.facebook;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Session (sign-in service, not served here). open() is the user
 * signing in on Facebook: the session opens with their token and their profile.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session sActiveSession;

    final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    JSONObject mUser;

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public void open(String accessToken, JSONObject user) {
        mAccessToken = accessToken;
        mUser = user;
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mUser = null;
        setState(SessionState.CLOSED);
    }

    private void setState(SessionState state) {
        if (state == mState) {
            return;
        }
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, null);
        }
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public SessionState getState() {
        return mState;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}

package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Request (sign-in service, not served here): the "me" request
 * answers the signed-in user's profile the session was opened with.
 */
public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * The profile given to open() is answered on a later main-looper turn with an empty Response
     * and no network call, unlike the Facebook SDK, which fetches it from the Graph API.
     */
    public void executeAsync() {
        final JSONObject user = mSession.mUser;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(new GraphUser() {
                    public String getId() {
                        return user.optString("id", null);
                    }

                    public String getBirthday() {
                        return user.optString("birthday", null);
                    }

                    public String getFirstName() {
                        return user.optString("first_name", null);
                    }

                    public String getLastName() {
                        return user.optString("last_name", null);
                    }

                    public Object getProperty(String name) {
                        return user.opt(name);
                    }
                }, new Response());
            }
        });
    }
}

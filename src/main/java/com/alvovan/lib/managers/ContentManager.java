package com.alvovan.lib.managers;

import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.entities.Profile;
import com.alvovan.lib.server.entities.StickerPack;
import com.alvovan.lib.server.listeners.RequestListener;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's content on the game's server.
 */
public class ContentManager {

    private static ContentManager sInstance;

    private Profile mProfile;
    private int mSelectedStickerPack;

    /**
     * Replaces any earlier instance, dropping its profile and selected pack. getInstance returns
     * null until init runs.
     */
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

    /** The profile last fetched from the server, null before. */
    public Profile getProfile() {
        return mProfile;
    }

    /** Fetches the logged-in user's profile and keeps it; the listener gets the Profile. */
    public void getProfileFromServer(final RequestListener listener) {
        RequestsManager.getInstance().post("/profile", RequestsManager.form("token", ConnectionManager.getToken()),
                new Relay(listener) {
                    @Override
                    public void onRequestSucceed(Object object) {
                        try {
                            // A missing or malformed "profile" goes to onRequestFailed, and the
                            // profile kept from before stays as it was.
                            mProfile = new Profile(((JSONObject) object).getJSONObject("profile"));
                        } catch (JSONException e) {
                            listener.onRequestFailed(e.getMessage());
                            return;
                        }
                        // The listener gets the same object that getProfile returns from now on.
                        listener.onRequestSucceed(mProfile);
                    }
                });
    }

    /** The server's sticker packs: the listener gets an ArrayList of StickerPack, or null when the answer has none. */
    public void getStickerPackList(final RequestListener listener) {
        RequestsManager.getInstance().post("/sticker_packs", RequestsManager.form(), new Relay(listener) {
            @Override
            public void onRequestSucceed(Object object) {
                JSONArray packs = ((JSONObject) object).optJSONArray("packs");
                // optJSONArray gives null when "packs" is missing or isn't an array. That case
                // counts as success with null, not as a failure.
                if (packs == null) {
                    listener.onRequestSucceed(null);
                    return;
                }
                ArrayList<StickerPack> list = new ArrayList<StickerPack>();
                // One malformed pack fails the whole list, and none of the packs are delivered.
                try {
                    for (int i = 0; i < packs.length(); i++) {
                        list.add(new StickerPack(packs.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    listener.onRequestFailed(e.getMessage());
                    return;
                }
                listener.onRequestSucceed(list);
            }
        });
    }

    /** The position of the sticker pack chosen last, 0 before any. */
    public int getSelectedStickerPack() {
        return mSelectedStickerPack;
    }

    public void setSelectedStickerPack(int position) {
        mSelectedStickerPack = position;
    }

    /** Hands a request's failures on to the listener. */
    abstract static class Relay implements RequestListener {
        private final RequestListener mListener;

        Relay(RequestListener listener) {
            mListener = listener;
        }

        @Override
        public void onRequestFailed(String errorMessage) {
            mListener.onRequestFailed(errorMessage);
        }

        @Override
        public void onRequestGetsVolleyError(VolleyError error) {
            mListener.onRequestGetsVolleyError(error);
        }
    }
}

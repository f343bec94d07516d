package com.alvovan.lib.server.entities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The logged-in user's profile on the server: the store keys of the albums they liked.
 */
public class Profile {

    private final Set<String> mLikedAlbums = new HashSet<String>();

    /** From the server's form: {"liked_albums": [storePk, ...]}. */
    public Profile(JSONObject json) throws JSONException {
        // Throws when "liked_albums" is missing. Keys the server repeats collapse into one.
        JSONArray liked = json.getJSONArray("liked_albums");
        for (int i = 0; i < liked.length(); i++) {
            mLikedAlbums.add(liked.getString(i));
        }
    }

    /**
     * An exact, case-sensitive match against the keys as the server sent them.
     */
    public boolean isAlbumLiked(String storePk) {
        return mLikedAlbums.contains(storePk);
    }
}

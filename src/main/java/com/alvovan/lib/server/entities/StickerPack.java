package com.alvovan.lib.server.entities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A sticker pack on the server: its name and its stickers' image URLs; the first sticker is its
 * icon.
 */
public class StickerPack {

    private final String mName;
    private final ArrayList<String> mStickerUrls = new ArrayList<String>();

    /** From the server's form: {"name": ..., "stickers": [url, ...]}. */
    public StickerPack(JSONObject json) throws JSONException {
        // Throws when "name" or "stickers" is missing.
        mName = json.getString("name");
        JSONArray stickers = json.getJSONArray("stickers");
        for (int i = 0; i < stickers.length(); i++) {
            mStickerUrls.add(stickers.getString(i));
        }
    }

    public String getName() {
        return mName;
    }

    public String getIconUrl() {
        // Null for a pack with no stickers.
        return mStickerUrls.isEmpty() ? null : mStickerUrls.get(0);
    }

    /**
     * Hands out the pack's own list, so changes the caller makes show up in the pack.
     */
    public ArrayList<String> getStickerUrls() {
        return mStickerUrls;
    }
}

package com.alvovan.lib.listeners;

/**
 * Told when the sticker packs can't be loaded.
 */
public interface StickerLoaderListener {
    void onLoadingError();
}

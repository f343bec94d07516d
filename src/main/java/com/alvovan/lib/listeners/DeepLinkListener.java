package com.alvovan.lib.listeners;

/**
 * Told by DeepLinksManager what a followed link asks the app's screens to do.
 */
public interface DeepLinkListener {

    void onMarketSearch(String marketSearchUrl);

    void onGameInDownloadProgress();

    void onPlayGameClicked(String gamePath);
}

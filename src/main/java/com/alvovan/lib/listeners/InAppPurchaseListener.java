/*
 * Single-method callback passed to InAppPurchaseManager.launchRemoveAdsFlow when the remove-ads
 * flow is started.
 */
package com.alvovan.lib.listeners;

public interface InAppPurchaseListener {

    public void onRemoveAdPurchased();
}

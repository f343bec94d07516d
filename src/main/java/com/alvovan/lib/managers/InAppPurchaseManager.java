package com.alvovan.lib.managers;

import android.support.v4.app.FragmentActivity;

import com.alvovan.lib.listeners.InAppPurchaseListener;

import billing.Billing;

/**
 * In-app purchases through the store's billing.
 */
public class InAppPurchaseManager {

    public static final String REMOVE_ADS_SKU = "remove_ads";

    private static InAppPurchaseManager sInstance;

    public static InAppPurchaseManager init() {
        sInstance = new InAppPurchaseManager();
        return sInstance;
    }

    public static InAppPurchaseManager getInstance() {
        return sInstance;
    }

    /** Starts buying "remove ads"; the listener is told once the store says it is paid. */
    public void launchRemoveAdsFlow(FragmentActivity activity, final InAppPurchaseListener listener) {
        // The listener is told only from onPurchased.
        Billing.launchPurchaseFlow(activity, REMOVE_ADS_SKU, new Billing.PurchaseListener() {
            @Override
            public void onPurchased(String sku) {
                listener.onRemoveAdPurchased();
            }
        });
    }
}

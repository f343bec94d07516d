package billing;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app store's billing: a purchase flow stays open and unpaid until pay() (a
 * test's own call) pays it.
 */
public class Billing {

    public interface PurchaseListener {
        void onPurchased(String sku);
    }

    private static final Map<String, PurchaseListener> sOpenFlows = new HashMap<String, PurchaseListener>();

    public static void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
        sOpenFlows.put(sku, listener);
    }

    public static boolean isFlowOpen(String sku) {
        return sOpenFlows.containsKey(sku);
    }

    public static void pay(String sku) {
        PurchaseListener listener = sOpenFlows.remove(sku);
        if (listener != null) {
            listener.onPurchased(sku);
        }
    }
}

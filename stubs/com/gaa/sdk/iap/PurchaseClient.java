package com.gaa.sdk.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for ONE store's in-app purchase client (a billing service, not served): the products it sells
 * are those in PRODUCTS (id to {title, price, price in micros, currency}); a purchase flow ends unpaid
 * (USER_CANCELED). Only code among the tests may set {@link #paid}: a purchase then succeeds and stays
 * owned until consumed. Answers are posted to the main thread.
 */
public final class PurchaseClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 9;

    public static final Map<String, String[]> PRODUCTS = new ConcurrentHashMap<>();
    /** Set by tests only. */
    public static volatile boolean paid;
    private static final Map<String, PurchaseData> OWNED = new ConcurrentHashMap<>();

    public interface PurchaseListener {
        void onPurchase(int code, PurchaseData purchase);
    }

    public interface ConsumeListener {
        void onConsumed(int code);
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    public void launchPurchaseFlow(Activity activity, String productId, int quantity, String developerPayload, PurchaseListener listener) {
        if (!paid || !PRODUCTS.containsKey(productId)) {
            main.post(() -> listener.onPurchase(USER_CANCELED, null));
            return;
        }
        PurchaseData purchase = new PurchaseData(productId, quantity, UUID.randomUUID().toString(), developerPayload);
        OWNED.put(purchase.getPurchaseToken(), purchase);
        main.post(() -> listener.onPurchase(OK, purchase));
    }

    public void consumeAsync(String purchaseToken, ConsumeListener listener) {
        int code = purchaseToken != null && OWNED.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
        main.post(() -> listener.onConsumed(code));
    }
}

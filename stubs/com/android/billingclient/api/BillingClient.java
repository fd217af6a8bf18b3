package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Play's billing client (Play Billing is a billing service, not served here). The
 * products it knows are those in PRODUCTS; a purchase flow ends unpaid (USER_CANCELED). Only code
 * among the tests may set {@link #paid}: a purchase then succeeds and stays owned until it is consumed, and
 * those tests alone may make a purchase outside the app ({@link #purchaseOutsideApp}), which each client's
 * purchases-updated listener is told of.
 * Answers are posted to the main thread, as the real client does.
 */
public final class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    /** Product id to {title, description, formatted price, price in micros, currency}. */
    public static final Map<String, String[]> PRODUCTS = new ConcurrentHashMap<>();
    /** Set by tests only. */
    public static volatile boolean paid;
    private static final Map<String, Purchase> OWNED = new ConcurrentHashMap<>();
    private static final List<BillingClient> CLIENTS = new CopyOnWriteArrayList<>();

    public static final class ProductDetails {
        public String productId, title, description, formattedPrice, priceCurrencyCode, originalJson;
        public long priceAmountMicros;
    }

    public interface ProductDetailsListener {
        void onProductDetails(int code, List<ProductDetails> details);
    }

    public interface PurchaseListener {
        void onPurchase(int code, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumed(int code);
    }

    /** Gets the purchases that the store reports outside a purchase flow of the app. */
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    public BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        CLIENTS.add(this);
    }

    /** A purchase made in the store outside the app while {@link #paid}: owned, and told to every client. */
    public static void purchaseOutsideApp(String productId) {
        if (!paid || !PRODUCTS.containsKey(productId)) {
            return;
        }
        Purchase purchase = new Purchase(productId, 1, UUID.randomUUID().toString(), null);
        OWNED.put(purchase.getPurchaseToken(), purchase);
        for (BillingClient client : CLIENTS) {
            client.main.post(() -> client.purchasesUpdatedListener.onPurchasesUpdated(Collections.singletonList(purchase)));
        }
    }

    public void queryProductDetails(List<String> productIds, ProductDetailsListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (String id : productIds) {
            String[] product = PRODUCTS.get(id);
            if (product != null) {
                ProductDetails detail = new ProductDetails();
                detail.productId = id;
                detail.title = product[0];
                detail.description = product[1];
                detail.formattedPrice = product[2];
                detail.priceAmountMicros = Long.parseLong(product[3]);
                detail.priceCurrencyCode = product[4];
                detail.originalJson = "{\"productId\":\"" + id + "\",\"type\":\"inapp\"}";
                details.add(detail);
            }
        }
        main.post(() -> listener.onProductDetails(OK, details));
    }

    public void launchBillingFlow(Activity activity, String productId, int quantity, String developerPayload, PurchaseListener listener) {
        if (!paid || !PRODUCTS.containsKey(productId)) {
            main.post(() -> listener.onPurchase(USER_CANCELED, null));
            return;
        }
        Purchase purchase = new Purchase(productId, quantity, UUID.randomUUID().toString(), developerPayload);
        OWNED.put(purchase.getPurchaseToken(), purchase);
        main.post(() -> listener.onPurchase(OK, purchase));
    }

    public void consumeAsync(String purchaseToken, ConsumeListener listener) {
        int code = purchaseToken != null && OWNED.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
        main.post(() -> listener.onConsumed(code));
    }

    /** Acknowledges an owned purchase (a subscription), which stays owned. */
    public void acknowledgePurchase(String purchaseToken, ConsumeListener listener) {
        int code = purchaseToken != null && OWNED.containsKey(purchaseToken) ? OK : ITEM_NOT_OWNED;
        main.post(() -> listener.onConsumed(code));
    }
}

package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play's billing client (Play Billing is a billing service, not served here). The
 * products it knows are those in PRODUCTS; a purchase flow ends unpaid (USER_CANCELED). Only code
 * among the tests may set {@link #paid}: a purchase then succeeds and stays owned until it is consumed.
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

    private final Handler main = new Handler(Looper.getMainLooper());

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
}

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
 * products it knows are those in PRODUCTS, in-app ("inapp") or subscriptions ("subs"); a purchase flow ends unpaid
 * (USER_CANCELED). Only code among the tests may set {@link #paid}: a purchase then succeeds and stays owned
 * (in OWNED) until it is consumed, a subscription acknowledged and still owned, and
 * those tests alone may make a purchase outside the app ({@link #purchaseOutsideApp}), which each client's
 * purchases-updated listener is told of.
 * Answers are posted to the main thread, as the real client does.
 */
public final class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    /**
     * Product id to {title, description, formatted price, price in micros, currency}; a subscription adds its
     * billing period (ISO 8601, e.g. P1M) and the introductory phases of its offer, each
     * "formatted price;price in micros;billing period;cycles" (e.g. "Free;0;P7D;1").
     */
    public static final Map<String, String[]> PRODUCTS = new ConcurrentHashMap<>();
    /** Set by tests only. */
    public static volatile boolean paid;
    /** Purchase token to the purchase owned. */
    public static final Map<String, Purchase> OWNED = new ConcurrentHashMap<>();
    private static final List<BillingClient> CLIENTS = new CopyOnWriteArrayList<>();

    public static final class ProductDetails {
        public String productId, productType, title, description, formattedPrice, priceCurrencyCode, originalJson;
        public long priceAmountMicros;
        /** A subscription's offers; null for an in-app product. */
        public List<SubscriptionOfferDetails> subscriptionOfferDetails;
    }

    /** An offer's pricing phases in order: the introductory ones, then the base plan's, recurring until cancelled. */
    public static final class SubscriptionOfferDetails {
        public final List<PricingPhase> pricingPhases = new ArrayList<>();
    }

    public static final class PricingPhase {
        public String formattedPrice, priceCurrencyCode, billingPeriod;
        public long priceAmountMicros;
        /** How many billing periods the phase lasts; 0 for the recurring base plan. */
        public int billingCycleCount;

        PricingPhase(String formattedPrice, long priceAmountMicros, String priceCurrencyCode, String billingPeriod, int billingCycleCount) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.billingPeriod = billingPeriod;
            this.billingCycleCount = billingCycleCount;
        }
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
                detail.productType = product.length > 5 ? "subs" : "inapp";
                detail.originalJson = "{\"productId\":\"" + id + "\",\"type\":\"" + detail.productType + "\"}";
                if (product.length > 5) {
                    SubscriptionOfferDetails offer = new SubscriptionOfferDetails();
                    for (int i = 6; i < product.length; i++) {
                        String[] phase = product[i].split(";");
                        offer.pricingPhases.add(new PricingPhase(phase[0], Long.parseLong(phase[1]), product[4], phase[2], Integer.parseInt(phase[3])));
                    }
                    offer.pricingPhases.add(new PricingPhase(product[2], detail.priceAmountMicros, product[4], product[5], 0));
                    detail.subscriptionOfferDetails = Collections.singletonList(offer);
                }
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
        Purchase purchase = purchaseToken == null ? null : OWNED.get(purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        main.post(() -> listener.onConsumed(purchase != null ? OK : ITEM_NOT_OWNED));
    }
}

/*
 * Adapts the Play Billing client to the store's vendor, subscription and review interfaces.
 * Product queries become ProductInterface views, and subscription offers are turned into periods
 * and introductory discounts. Purchase, consume and acknowledge results map client codes to the
 * store's Error codes. The management methods open Play pages through VIEW intents.
 */
package com.callalin.platform.store.vendor.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.OutOfAppPurchasesProcessor;
import com.callalin.platform.store.billing.PaymentProduct;
import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.billing.model.BillingPrice;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.interfaces.ReviewInterface;
import com.callalin.platform.ui.store.vendor.google.review.GoogleStoreReviewManager;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.vendor.interfaces.VendorSubscriptionInterface;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing as the store's vendor, over the Play Billing client; its in-app review over Play's review.
 * Purchases that the client reports outside a purchase flow of the app go to OutOfAppPurchasesProcessor.
 */
public class GoogleVendor implements VendorInterface, VendorSubscriptionInterface, ReviewInterface {
    /**
     * One client per vendor instance, so the instance cached by VendorHolder keeps one client. The
     * update listener ignores the purchases list and only signals OutOfAppPurchasesProcessor.
     */
    private final BillingClient client = new BillingClient(purchases -> OutOfAppPurchasesProcessor.getInstance().onOutOfAppPurchases());

    @Override
    public void requestProductDetails(List<String> productIds, ProductDetailsCallback callback) {
        // Any non-OK code fails the whole query with an empty list; there is no partial result.
        client.queryProductDetails(productIds, (code, details) -> {
            if (code != BillingClient.OK) {
                callback.onCompleted(new ArrayList<>(), Error.createError(Constants.ErrorCode.BillingVendorServiceUnavailableError));
                return;
            }
            // Each product is a view over its detail object, and the getters read the detail each
            // time they are called.
            List<ProductInterface> products = new ArrayList<>();
            for (BillingClient.ProductDetails detail : details) {
                // A subscription's first offer: its introductory phases, then the base plan's recurring one.
                List<BillingClient.PricingPhase> phases = detail.subscriptionOfferDetails == null ? null : detail.subscriptionOfferDetails.get(0).pricingPhases;
                // For one-time products subscriptionOfferDetails is null, so both subscription
                // getters return null.
                products.add(new ProductInterface() {
                    public String getProductId() { return detail.productId; }
                    public String getType() { return detail.productType; }
                    public String getTitle() { return detail.title; }
                    public String getDescription() { return detail.description; }
                    public String getPrice() { return detail.formattedPrice; }
                    public long getPriceAmountMicros() { return detail.priceAmountMicros; }
                    public String getPriceCurrencyCode() { return detail.priceCurrencyCode; }
                    // The last phase is the recurring one; for example, phases [P7D free, P1M]
                    // give a one-month period.
                    public BillingPeriod getSubscriptionPeriod() { return phases == null ? null : period(phases.get(phases.size() - 1).billingPeriod); }
                    // Every phase except the last counts as introductory, so an offer with a
                    // single phase gives an empty map rather than null.
                    public Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory() { return phases == null ? null : introductory(phases.subList(0, phases.size() - 1)); }
                    public Object getOriginalJson() { return detail.originalJson; }
                });
            }
            // The error is null on success, even when the list is empty because no id matched.
            callback.onCompleted(products, null);
        });
    }

    /** An ISO 8601 period of one unit, e.g. P1M or P7D. */
    private static BillingPeriod period(String iso) {
        BillingPeriod period = new BillingPeriod();
        // The digits between "P" and the unit letter; for example, "P12M" gives 12.
        period.numberOfPeriods = Integer.parseInt(iso.substring(1, iso.length() - 1));
        // The letters D, W, M and Y take indexes 0 to 3, in the same order as Day, Week, Month and
        // Year in Unit; for example, "P7D" gives index 0, which is Day.
        period.unit = BillingPeriod.Unit.values()["DWMY".indexOf(iso.charAt(iso.length() - 1))];
        return period;
    }

    /** Introductory phases by mode: a free one is a trial, one paid cycle is paid up front, more are paid as they go. */
    private static Map<BillingDiscount.Mode, BillingDiscount> introductory(List<BillingClient.PricingPhase> phases) {
        // An EnumMap holds at most one discount per mode, so a later phase of the same mode
        // replaces an earlier one.
        Map<BillingDiscount.Mode, BillingDiscount> discounts = new EnumMap<>(BillingDiscount.Mode.class);
        for (BillingClient.PricingPhase phase : phases) {
            BillingDiscount discount = new BillingDiscount();
            discount.price = new BillingPrice();
            discount.price.localizedPrice = phase.formattedPrice;
            discount.price.priceAmountMicros = phase.priceAmountMicros;
            discount.price.priceCurrencyCode = phase.priceCurrencyCode;
            discount.period = period(phase.billingPeriod);
            discount.cycles = phase.billingCycleCount;
            // A price of 0 micros is FreeTrial whatever the cycle count. Otherwise, for example,
            // 990000 micros over 1 cycle is PayUpFront, and the same price over 3 cycles is
            // PayAsYouGo.
            discounts.put(phase.priceAmountMicros == 0 ? BillingDiscount.Mode.FreeTrial
                    : phase.billingCycleCount == 1 ? BillingDiscount.Mode.PayUpFront : BillingDiscount.Mode.PayAsYouGo, discount);
        }
        return discounts;
    }

    @Override
    public void purchase(Activity activity, PaymentProduct product, String stampId, PurchaseCallback callback) {
        // The product's quantity is passed through to the flow, together with the stamp id.
        client.launchBillingFlow(activity, product.productId, product.quantity, stampId, (code, purchase) -> {
            // On OK the token and original JSON come back with a null error.
            if (code == BillingClient.OK) {
                callback.onPurchased(purchase.getPurchaseToken(), purchase.getOriginalJson(), null);
            } else if (code == BillingClient.USER_CANCELED) {
                callback.onPurchased(null, null, Error.createError(Constants.ErrorCode.BillingVendorPurchaseUserCancel));
            } else {
                callback.onPurchased(null, null, Error.createError(Constants.ErrorCode.BillingVendorServiceUnavailableError));
            }
        });
    }

    @Override
    public void consumeProduct(String consumeToken, IABConsumeCallback callback) {
        // Consuming lets a one-time product be bought again. A failure of any kind becomes the
        // not-consumed error.
        client.consumeAsync(consumeToken, code -> {
            if (code == BillingClient.OK) {
                callback.onSuccess();
            } else {
                callback.onFailed(Error.createError(Constants.ErrorCode.BillingItemNotVendorConsumedError));
            }
        });
    }

    @Override
    public void acknowledgePurchase(String consumeToken, IABConsumeCallback callback) {
        // Acknowledging confirms a purchase without consuming it, and it fails with the same error
        // code as consume.
        client.acknowledgePurchase(consumeToken, code -> {
            if (code == BillingClient.OK) {
                callback.onSuccess();
            } else {
                callback.onFailed(Error.createError(Constants.ErrorCode.BillingItemNotVendorConsumedError));
            }
        });
    }

    /** Play's page of the app's subscription to the item. */
    @Override
    public void openSubscriptionManagement(Activity activity, String itemCode) {
        // The sku and package query parameters point the Play page at this app's subscription to
        // the item.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")
                .buildUpon().appendQueryParameter("sku", itemCode).appendQueryParameter("package", activity.getPackageName()).build()));
    }

    /** Play's page of the user's payment methods. */
    @Override
    public void openPaymentMethodsManagement(Activity activity) {
        // This page is the same for every app, so it takes no parameters.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/paymentmethods")));
    }

    @Override
    public void requestStoreReview(Activity activity) {
        // The review flow itself is run by the UI module's review manager.
        GoogleStoreReviewManager.Companion.requestStoreReview(activity);
    }

    @Override
    public String getStoreType() {
        // The store code this vendor reports; OneVendor reports "one".
        return "gps";
    }

    @Override
    public boolean isAvailableMultiQuantityPayment() {
        // Always true: the quantity is passed to launchBillingFlow.
        return true;
    }
}

/*
 * Subscription extras of a vendor: acknowledging a purchase and opening the store's subscription
 * and payment-method pages. GoogleVendor implements it; OneVendor does not.
 */
package com.callalin.platform.store.vendor.interfaces;

import android.app.Activity;

public interface VendorSubscriptionInterface {
    void acknowledgePurchase(String consumeToken, VendorInterface.IABConsumeCallback callback);

    void openSubscriptionManagement(Activity activity, String itemCode);

    void openPaymentMethodsManagement(Activity activity);
}

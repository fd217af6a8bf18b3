/*
 * A read-only view of a product as a vendor reports it. The subscription period and introductory
 * offers default to null, and only vendors that sell subscriptions override them, as GoogleVendor
 * does.
 */
package com.callalin.platform.store.vendor.interfaces;

import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;

import java.util.Map;

/** A product as a vendor describes it. */
public interface ProductInterface {
    String getProductId();

    String getType();

    String getTitle();

    String getDescription();

    String getPrice();

    long getPriceAmountMicros();

    String getPriceCurrencyCode();

    default BillingPeriod getSubscriptionPeriod() {
        return null;
    }

    default Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory() {
        return null;
    }

    Object getOriginalJson();
}

/*
 * Wraps a vendor ProductInterface for callers, or stands in for an id the vendor did not return.
 * Every getter except getProductId forwards to the wrapped product. When there is no wrapped
 * product, those getters return null, or 0 for the price, so callers should check isValid before
 * relying on the values.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;

import java.util.Map;

/** A product as the vendor describes it, or a placeholder (not valid) for an id the vendor did not return. */
public class Product {
    /**
     * Null exactly for a placeholder, which is what isValid tests.
     */
    private final ProductInterface product;
    private final String productId;

    public Product(ProductInterface product) {
        this.product = product;
        // The id is read once here, so getProductId never calls the vendor object again.
        this.productId = product.getProductId();
    }

    public Product(String productId) {
        this.product = null;
        this.productId = productId;
    }

    public String getType() {
        return product == null ? null : product.getType();
    }

    public boolean isValid() {
        return product != null;
    }

    public long getPriceAmountMicros() {
        // The price in micros, so 1,990,000 means 1.99 in the product's currency. A placeholder
        // reports 0.
        return product == null ? 0 : product.getPriceAmountMicros();
    }

    public String getProductId() {
        return productId;
    }

    public String getLocalizedDescription() {
        return product == null ? null : product.getDescription();
    }

    public String getLocalizedPrice() {
        return product == null ? null : product.getPrice();
    }

    public String getLocalizedTitle() {
        return product == null ? null : product.getTitle();
    }

    public String getPriceCurrencyCode() {
        return product == null ? null : product.getPriceCurrencyCode();
    }

    public BillingPeriod getSubscriptionPeriod() {
        return product == null ? null : product.getSubscriptionPeriod();
    }

    public Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory() {
        return product == null ? null : product.getSubscriptionIntroductory();
    }

    public Object getOriginalProductDetailJson() {
        return product == null ? null : product.getOriginalJson();
    }
}

/*
 * Holds one price as a vendor reports it: display text, amount and currency code.
 */
package com.callalin.platform.store.billing.model;

public class BillingPrice {
    public String localizedPrice;
    public long priceAmountMicros;
    public String priceCurrencyCode;
}

/*
 * A price in three forms: the store's display string, the amount in micros and the currency code.
 */
package kr.co.callalin.npaccount.auth.result.model;

public class NXToyBillingPrice {
    public String localizedPrice;
    /**
     * Millionths of the currency unit, so 1990000 stands for 1.99.
     */
    public long priceAmountMicros;
    public String priceCurrencyCode;

    public NXToyBillingPrice(String localizedPrice, long priceAmountMicros, String priceCurrencyCode) {
        this.localizedPrice = localizedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }
}

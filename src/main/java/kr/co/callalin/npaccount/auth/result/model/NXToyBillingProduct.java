/*
 * A store product as listed to the game: its id, type, validity, localized texts and price, and
 * its subscription period and introductory offers.
 */
package kr.co.callalin.npaccount.auth.result.model;

public class NXToyBillingProduct {
    public String type;
    public int valid;
    public long priceAmountMicros;
    public String productId;
    public String localizedDescription;
    public String localizedPrice;
    public String localizedTitle;
    public String priceCurrencyCode;
    public NXToyBillingPeriod subscriptionPeriod;
    public NXToyBillingSubscriptionIntroductory subscriptionIntroductory;
    /**
     * The store's product details kept as a raw JSON string.
     */
    public String skuDetailJsonStr;
}

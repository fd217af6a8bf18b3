/*
 * An item code with a flag saying whether it may be bought.
 */
package kr.co.callalin.npaccount.auth.result.model;

public class NXToyBillingStoreItem {
    public boolean isPurchasable;
    public String itemCode;
}

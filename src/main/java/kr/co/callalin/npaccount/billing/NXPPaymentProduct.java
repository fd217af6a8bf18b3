/*
 * A product id with its quantity, as listed in an NXToyBillingTransaction.
 */
package kr.co.callalin.npaccount.billing;

public class NXPPaymentProduct {
    public String productId;
    public int quantity;

    public NXPPaymentProduct() {
    }
}

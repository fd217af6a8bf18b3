package com.callalin.platform.store.billing;

/** A product to pay and how many; the limits of multi-quantity payment. */
public class PaymentProduct {
    public String productId;
    public int quantity = 1;
    public int availableQuantity;
    public boolean multiQuantityEnabled;
    public boolean restricted;

    public PaymentProduct() {
    }
}

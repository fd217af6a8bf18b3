/*
 * The first step of a payment. With no vendor, the transaction fails with
 * BillingVendorServiceUnavailableError. Otherwise the first product's details are requested from
 * the vendor, and the order moves to Initialized and then to OrderQuantityCheckState. The Recover
 * and Simulate subclasses reuse this check but with different states after it.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;

import java.util.Collections;

/** A payment needs a vendor (the app's store); the vendor's type of the product makes it a subscription ("subs") or in-app. */
class OrderVendorCheckState extends OrderState {
    @Override
    Transaction.State getState() {
        return Transaction.State.Initialized;
    }

    @Override
    public OrderState getNextOrderState() {
        return new OrderQuantityCheckState();
    }

    @Override
    void process(Order order) {
        if (VendorHolder.get() == null) {
            order.getTransaction().setError(Error.createError(Constants.ErrorCode.BillingVendorServiceUnavailableError));
            order.setOrderState(new OrderFailState());
            return;
        }
        Transaction transaction = order.getTransaction();
        VendorHolder.get().requestProductDetails(Collections.singletonList(transaction.getPaymentProductList().get(0).productId), (products, error) -> {
            // Any returned product of type "subs" turns the whole transaction into a Subscription.
            // The type starts as Inapp and is never set back to Inapp here.
            for (ProductInterface product : products) {
                if ("subs".equals(product.getType())) {
                    transaction.setBillingPlanType(Transaction.Type.Subscription);
                }
            }
            setNextState(order);
        });
    }
}

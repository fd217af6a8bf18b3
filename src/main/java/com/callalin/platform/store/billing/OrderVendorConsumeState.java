/*
 * Order state, reported as PaymentCompleted, that settles the purchase with the vendor using the
 * transaction's consume token. In-app purchases are consumed and subscriptions are acknowledged.
 * Vendor success moves the order to its next state; vendor failure stores the vendor's error on
 * the transaction and switches to OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.vendor.interfaces.VendorSubscriptionInterface;

class OrderVendorConsumeState extends OrderState {
    OrderVendorConsumeState() {
    }

    @Override
    Transaction.State getState() {
        return Transaction.State.PaymentCompleted;
    }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to consume at vendor.");
        VendorInterface.IABConsumeCallback consumeCallback = new VendorInterface.IABConsumeCallback() {
            @Override
            public void onFailed(Error error) {
                ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Vendor consume failure, errorCode:" + error.getCode() + ", errorMessage:" + error.getMessage());
                transaction.setError(error);
                order.setOrderState(new OrderFailState());
            }

            @Override
            public void onSuccess() {
                OrderVendorConsumeState.this.setNextState(order);
            }
        };

        VendorInterface vendor = VendorHolder.get();
        // A subscription needs a vendor implementing VendorSubscriptionInterface; without one,
        // ParameterInvalidError goes through the same failure callback. Any other plan type
        // returns without calling either callback.
        switch (transaction.getBillingPlanType()) {
            case Inapp:
                vendor.consumeProduct(transaction.getConsumeToken(), consumeCallback);
                return;
            case Subscription:
                if (vendor instanceof VendorSubscriptionInterface) {
                    ((VendorSubscriptionInterface) vendor).acknowledgePurchase(transaction.getConsumeToken(), consumeCallback);
                    return;
                } else {
                    consumeCallback.onFailed(Error.createError(Constants.ErrorCode.ParameterInvalidError));
                    return;
                }
            default:
                return;
        }
    }
}

package com.callalin.platform.store.billing;

import com.callalin.platform.store.vendor.VendorHolder;

/** A payment needs a vendor (the app's store). */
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
        setNextState(order);
    }
}

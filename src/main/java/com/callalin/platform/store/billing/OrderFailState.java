package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/** Ends the order as Failed with the error the failing step set. */
class OrderFailState extends OrderState {
    @Override
    Transaction.State getState() {
        return Transaction.State.Failed;
    }

    @Override
    void process(Order order) {
        ToyLog.e("[Billing#" + order.getLoggerSerialNumber() + "] Order failed: " + order.getTransaction().getError());
        order.getTransaction().setState(Transaction.State.Failed);
        order.completeState();
    }
}

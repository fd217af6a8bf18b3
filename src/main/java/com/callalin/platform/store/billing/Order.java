/*
 * Base of an order. It holds the transaction being moved along and a serial number that tags its
 * log lines. Subclasses drive the state steps through process, setOrderState and completeState.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

/** A transaction on its way through the order states. */
abstract class Order {

    interface ProcessCallback {
        void onCompleted(Transaction transaction);
    }

    protected final Transaction transaction;
    protected final Integer loggerSerialNumber;
    /**
     * Set separately from the constructor. OrderIssueState passes it to the vendor's purchase
     * call, so it must be set before an order reaches that state.
     */
    private Activity activity;

    Order(Transaction transaction, Integer serial) {
        this.transaction = transaction;
        this.loggerSerialNumber = serial;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    Activity getActivity() {
        return activity;
    }

    Transaction getTransaction() {
        return transaction;
    }

    Integer getLoggerSerialNumber() {
        return loggerSerialNumber;
    }

    abstract void process(ProcessCallback processCallback);

    abstract void setOrderState(OrderState orderState);

    abstract void completeState();
}

package com.callalin.platform.store.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivery 2.0: finishes each paid transaction's stamp at the store server in turn. The callback gets
 * the transactions that were delivered; a refunded one (the server refuses its stamp) is left out.
 */
class BillingDeliverer {
    interface Callback {
        void onCompleted(List<Transaction> transactions);
    }

    private final List<Transaction> untreated;
    private final Callback callback;
    private final List<Transaction> delivered = new ArrayList<>();

    BillingDeliverer(List<Transaction> transactions, Callback callback) {
        this.untreated = new ArrayList<>(transactions);
        this.callback = callback;
    }

    void start() {
        if (untreated.isEmpty()) {
            callback.onCompleted(delivered);
            return;
        }
        Transaction transaction = untreated.remove(0);
        transaction.setState(Transaction.State.Verified);
        OrderFactory.createOrder(transaction).process(finished -> {
            if (finished.getError() == null) {
                delivered.add(finished);
            }
            start();
        });
    }
}

/*
 * Every transaction gets a BillingOrder; the factory chooses nothing else.
 */
package com.callalin.platform.store.billing;

class OrderFactory {
    static Order createOrder(Transaction transaction) {
        return new BillingOrder(transaction);
    }
}

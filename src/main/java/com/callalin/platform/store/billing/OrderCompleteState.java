/*
 * The final step: it reports a null state and hands control to the order's completeState.
 */
package com.callalin.platform.store.billing;

class OrderCompleteState extends OrderState {
    @Override
    Transaction.State getState() {
        return null;
    }

    @Override
    void process(Order order) {
        order.completeState();
    }
}

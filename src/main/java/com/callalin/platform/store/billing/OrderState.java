package com.callalin.platform.store.billing;

/**
 * One step of an order. getState is the transaction's state once the step has done its work;
 * setNextState records it and moves the order on.
 */
abstract class OrderState {
    String stateName = getClass().getSimpleName();

    abstract Transaction.State getState();

    abstract void process(Order order);

    /** After the vendor consume the purchase is paid; the stamp is finished by delivery or by the game's server. */
    public OrderState getNextOrderState() {
        return new OrderCompleteState();
    }

    void setNextState(Order order) {
        order.getTransaction().setState(getState());
        order.setOrderState(getNextOrderState());
    }
}

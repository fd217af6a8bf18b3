package com.callalin.platform.store.billing;

/** A vendor purchase found without its delivery: verified at the store server like a new one. */
class OrderRecoverVendorCheckState extends OrderVendorCheckState {
    @Override
    Transaction.State getState() {
        return Transaction.State.VendorPurchased;
    }

    @Override
    public OrderState getNextOrderState() {
        return new OrderPurchaseState();
    }
}

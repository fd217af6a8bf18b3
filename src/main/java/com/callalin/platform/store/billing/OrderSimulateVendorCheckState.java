package com.callalin.platform.store.billing;

/** A simulated payment (Google Play only, checked by Billing) goes straight to the issue. */
class OrderSimulateVendorCheckState extends OrderVendorCheckState {
    @Override
    public OrderState getNextOrderState() {
        return new OrderIssueState();
    }
}

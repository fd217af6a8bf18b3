package com.callalin.platform.store.billing;

/** A subscription bought at the vendor is linked to its stamp the same way, then acknowledged. */
class OrderSubscriptionLinkState extends OrderPurchaseState {
}

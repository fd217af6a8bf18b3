package com.callalin.platform.store.billing.model;

/** An introductory offer of a subscription. */
public class BillingDiscount {
    public enum Mode {PayUpFront, PayAsYouGo, FreeTrial}

    public BillingPrice price;
    public BillingPeriod period;
    public int cycles;
}

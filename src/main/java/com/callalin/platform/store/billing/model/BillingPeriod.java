package com.callalin.platform.store.billing.model;

/** A subscription period, e.g. 1 Month. */
public class BillingPeriod {
    public enum Unit {Day, Week, Month, Year}

    public int numberOfPeriods;
    public Unit unit;
}

/*
 * A billing period as a count and a unit string, e.g. numberOfPeriods 1 with a unit.
 */
package kr.co.callalin.npaccount.auth.result.model;

public class NXToyBillingPeriod {
    public int numberOfPeriods;
    public String unit;

    public NXToyBillingPeriod(int numberOfPeriods, String unit) {
        this.numberOfPeriods = numberOfPeriods;
        this.unit = unit;
    }
}

/*
 * One introductory phase of a subscription offer: its period, how many cycles it runs and its
 * price.
 */
package kr.co.callalin.npaccount.auth.result.model;

public class NXToyBillingDiscount {
    public NXToyBillingPeriod period;
    public int cycles;
    public NXToyBillingPrice price;

    public NXToyBillingDiscount(NXToyBillingPeriod period, int cycles, NXToyBillingPrice price) {
        this.period = period;
        this.cycles = cycles;
        this.price = price;
    }
}

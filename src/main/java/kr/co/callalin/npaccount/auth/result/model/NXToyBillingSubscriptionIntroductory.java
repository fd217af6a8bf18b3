/*
 * Groups the three kinds of introductory discount; any of them may stay null.
 */
package kr.co.callalin.npaccount.auth.result.model;

public class NXToyBillingSubscriptionIntroductory {
    public NXToyBillingDiscount payUpFront;
    public NXToyBillingDiscount payAsYouGo;
    public NXToyBillingDiscount freeTrial;
}

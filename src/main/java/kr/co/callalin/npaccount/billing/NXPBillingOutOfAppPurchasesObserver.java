package kr.co.callalin.npaccount.billing;

/** Told when the store reports purchases made outside the app (restore to deliver them). */
public interface NXPBillingOutOfAppPurchasesObserver {
    void onPurchasesUpdated();
}

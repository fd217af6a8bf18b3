package com.callalin.platform.store.billing;

/** Tells the billing facade when the vendor reports purchases made outside the app. */
public class OutOfAppPurchasesProcessor {
    public interface Callback {
        void onPurchasesUpdated();
    }

    private static final OutOfAppPurchasesProcessor INSTANCE = new OutOfAppPurchasesProcessor();
    private Callback callback;

    public static OutOfAppPurchasesProcessor getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Called by a vendor whose store reports a purchase the app did not start. */
    public void onOutOfAppPurchases() {
        if (callback != null) {
            callback.onPurchasesUpdated();
        }
    }
}

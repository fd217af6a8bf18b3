/*
 * Declares the three store dialogs that the UI module supplies: a message with a confirm callback,
 * a caution shown before a multi-quantity payment, and a quantity picker. Each dialog answers
 * through its own one-method callback; the caution and picker callbacks carry an Error, and the
 * picker also carries the chosen quantity.
 */
package com.callalin.platform.store.billing.interfaces;

import android.app.Activity;

import com.callalin.platform.store.billing.Error;

/** The store's dialogs, given by the UI module (loaded by name). */
public interface StoreUIInterface {
    interface StoreMessageDialogCallback {
        void onConfirm();
    }

    interface StoreMultiQuantityPaymentCautionResultCallback {
        void onResult(Error error);
    }

    interface StoreMultiQuantitySelectionResultCallback {
        void onResult(int quantity, Error error);
    }

    void showMessageDialog(Activity activity, String message, StoreMessageDialogCallback callback);

    void showMultiQuantityPaymentCautionDialog(Activity activity, int maxQuantity, StoreMultiQuantityPaymentCautionResultCallback callback);

    void showMultiQuantitySelectionDialog(Activity activity, int maxQuantity, StoreMultiQuantitySelectionResultCallback callback);
}

/*
 * Implements the store billing UI interface with the dialogs above. It shows a one-button message
 * alert and maps the caution and selection dialog outcomes onto callback results. A null error
 * means the user chose to go on, and cancel or back reports a UserCancel error.
 */
package kr.co.callalin.toy.android.ui.store;

import android.app.Activity;

import com.callalin.npaccount.R;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.interfaces.StoreUIInterface;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPStoreUI implements StoreUIInterface {

    @Override
    public void showMessageDialog(Activity activity, String message, StoreMessageDialogCallback callback) {
        String buttonTitle = NXToyLocaleManager.getInstance(activity).getString(R.string.confirm);

        new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(buttonTitle, v -> {
                    // The callback is optional here, and the confirm button only notifies it.
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .show();
    }

    @Override
    public void showMultiQuantityPaymentCautionDialog(Activity activity, int maxQuantity, StoreMultiQuantityPaymentCautionResultCallback callback) {
        NXPStoreMultiQuantityPaymentCautionDialog cautionDialog = NXPStoreMultiQuantityPaymentCautionDialog.newInstance(activity);
        // A purchase is reported as success by passing a null error.
        cautionDialog.setPurchaseButtonCallback(() -> callback.onResult(null));
        // Both the cancel button and a back press reach this callback, and each reports a
        // UserCancel error.
        cautionDialog.setCancelButtonCallback(() -> callback.onResult(Error.createError(
                NXPStoreUIErrors.UserCancel.getErrorCode(),
                "User canceled.",
                "Did not agree to payment cancellation."
        )));
        cautionDialog.show(activity.getFragmentManager(), NXPStoreMultiQuantityPaymentCautionDialog.TAG);
    }

    @Override
    public void showMultiQuantitySelectionDialog(Activity activity, int maxQuantity, StoreMultiQuantitySelectionResultCallback callback) {
        NXPStoreMultiQuantitySelectionDialog selectionDialog = NXPStoreMultiQuantitySelectionDialog.newInstance(activity, maxQuantity);
        selectionDialog.setPurchaseButtonCallback(quantity -> {
            // The chosen quantity is passed along with a null error to signal success.
            callback.onResult(quantity, null);
        });
        selectionDialog.setCancelButtonCallback(() -> {
            // A cancel reports quantity 0 together with a UserCancel error.
            callback.onResult(0, Error.createError(
                    NXPStoreUIErrors.UserCancel.getErrorCode(),
                    "User canceled.",
                    "Did not select quantity."
            ));
        });
        selectionDialog.show(activity.getFragmentManager(), NXPStoreMultiQuantitySelectionDialog.TAG);
    }
}

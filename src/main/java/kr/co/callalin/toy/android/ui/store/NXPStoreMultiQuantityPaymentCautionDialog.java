/*
 * A dialog fragment that shows a multi-quantity payment caution with localized texts, a cancel
 * button and a purchase button. newInstance puts the default theme into the arguments, and
 * createView builds a fresh caution view filled from the locale manager. The shared click listener
 * runs the matching callback and then dismisses. A back press runs the cancel callback, so leaving
 * by back counts as a cancel. A configuration change rebuilds the content view, replacing
 * cautionView while keeping the callbacks.
 */
package kr.co.callalin.toy.android.ui.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.callalin.core_ktx.localization.NXPStringResourceReader;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantityPaymentCautionView;

public class NXPStoreMultiQuantityPaymentCautionDialog extends NPDialogBase {

    public static final String TAG = "NXPStoreMultiQuantityPaymentCautionDialog";

    private NXPStoreMultiQuantityPaymentCautionView cautionView;

    /**
     * Optional. It is read at click time and runs before the dialog is dismissed.
     */
    private Runnable purchaseButtonCallback;

    private Runnable cancelButtonCallback;

    private final NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            // Clicks are matched by view id, so the view's buttons must use the cancelButton and
            // purchaseButton ids. The dialog is dismissed whether or not a callback is set.
            if (v.getId() == R.id.cancelButton) {
                if (cancelButtonCallback != null) {
                    cancelButtonCallback.run();
                }
                dismiss();
            } else if (v.getId() == R.id.purchaseButton) {
                if (purchaseButtonCallback != null) {
                    purchaseButtonCallback.run();
                }
                dismiss();
            }
        }
    };

    public static NXPStoreMultiQuantityPaymentCautionDialog newInstance(Activity activity) {
        NXPStoreMultiQuantityPaymentCautionDialog dialog = new NXPStoreMultiQuantityPaymentCautionDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        cautionView = new NXPStoreMultiQuantityPaymentCautionView(applicationContext);

        NXPStringResourceReader stringReader = NXToyLocaleManager.getInstance(applicationContext);
        String commonHeaderDescription = stringReader.getString(R.string.npres_store_multi_quantity_common_header_description);
        String cautionHeaderDescription = stringReader.getString(R.string.npres_store_multi_quantity_caution_header_description);
        // The header is two localized lines joined by a newline, with the common header first and
        // the caution header second.
        cautionView.setHeaderDescription(String.format("%s\n%s", commonHeaderDescription, cautionHeaderDescription));
        cautionView.setCautionDescription(stringReader.getString(R.string.npres_store_multi_quantity_caution_description));
        cautionView.setFooterDescription(stringReader.getString(R.string.npres_store_multi_quantity_caution_footer_description));

        cautionView.setCancelButtonText(stringReader.getString(R.string.npres_cancel));
        cautionView.setPurchaseButtonText(stringReader.getString(R.string.npres_store_common_purchase));

        cautionView.setOnClickListener(onSwallowClickListener);

        return cautionView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The whole view is rebuilt so its strings and layout follow the new configuration.
            // The callbacks are fields of the dialog, so they survive the rebuild.
            dialog.setContentView(createView());
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel callback runs before the base class handles the back press.
        if (cancelButtonCallback != null) {
            cancelButtonCallback.run();
        }
        super.onBackPressed();
    }

    public void setPurchaseButtonCallback(Runnable purchaseButtonCallback) {
        this.purchaseButtonCallback = purchaseButtonCallback;
    }

    public void setCancelButtonCallback(Runnable cancelButtonCallback) {
        this.cancelButtonCallback = cancelButtonCallback;
    }
}

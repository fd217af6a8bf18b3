/*
 * A dialog fragment that lets the user pick a quantity before a multi-quantity purchase.
 * newInstance stores the default theme and the maximum quantity in the arguments. createView
 * builds a fresh selection view with localized texts and applies the maximum only when it is in
 * range. The shared click listener reports the chosen quantity on purchase or runs the cancel
 * callback, then dismisses. A back press counts as a cancel, and a configuration change rebuilds
 * the view from the same arguments.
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
import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantitySelectionView;

public class NXPStoreMultiQuantitySelectionDialog extends NPDialogBase {

    /**
     * Receives the quantity read from the selection view at the moment purchase is tapped.
     */
    interface PurchaseButtonCallback {
        void onPurchase(int quantity);
    }

    public static final String TAG = "NXPStoreMultiQuantitySelectionDialog";

    /**
     * Argument key for the maximum quantity, written by newInstance and read back in createView on
     * every rebuild.
     */
    public static final String KEY_MAX_QUANTITY = "maxQuantity";

    private NXPStoreMultiQuantitySelectionView selectionView;

    private PurchaseButtonCallback purchaseButtonCallback;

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
                    // The quantity is read from the current selectionView, which is the most
                    // recently created one after a configuration change.
                    purchaseButtonCallback.onPurchase(selectionView.getQuantity());
                }
                dismiss();
            }
        }
    };

    public static NXPStoreMultiQuantitySelectionDialog newInstance(Activity activity, int maxQuantity) {
        NXPStoreMultiQuantitySelectionDialog dialog = new NXPStoreMultiQuantitySelectionDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putInt(KEY_MAX_QUANTITY, maxQuantity);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        selectionView = new NXPStoreMultiQuantitySelectionView(applicationContext);

        NXPStringResourceReader stringReader = NXToyLocaleManager.getInstance(applicationContext);
        String commonHeaderDescription = stringReader.getString(R.string.npres_store_multi_quantity_common_header_description);
        String selectionHeaderDescription = stringReader.getString(R.string.npres_store_multi_quantity_selection_header_description);
        // The header is two localized lines joined by a newline, with the common header first and
        // the selection header second.
        selectionView.setHeaderDescription(String.format("%s\n%s", commonHeaderDescription, selectionHeaderDescription));
        selectionView.setQuantityLabel(stringReader.getString(R.string.npres_store_common_quantity_label));

        selectionView.setCancelButtonText(stringReader.getString(R.string.npres_cancel));
        selectionView.setPurchaseButtonText(stringReader.getString(R.string.npres_store_common_purchase));

        selectionView.setOnClickListener(onSwallowClickListener);
        Bundle args = getArguments();
        // Bundle.getInt returns 0 when the key is missing, and the range check below then skips
        // that 0.
        int maxQuantity = args.getInt(KEY_MAX_QUANTITY);
        // Only values 1 through 9 are applied. A value of 5 sets the maximum to 5, while 0, a
        // negative value or 10 and above leave the view's own default maximum.
        if (0 < maxQuantity && maxQuantity < 10) {
            selectionView.setMaxQuantity(maxQuantity);
        }

        return selectionView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The rebuild reads the maximum quantity from the arguments again, so the same range
            // check applies after a rotation.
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

    public void setPurchaseButtonCallback(PurchaseButtonCallback purchaseButtonCallback) {
        this.purchaseButtonCallback = purchaseButtonCallback;
    }

    public void setCancelButtonCallback(Runnable cancelButtonCallback) {
        this.cancelButtonCallback = cancelButtonCallback;
    }
    
}

/*
 * Robolectric tests of the store's multi-quantity dialogs, reached through
 * NXPBilling.requestPaymentV2InSerialTask or through NXPStoreUI directly, after
 * GameServerStandIn.start() and signIn. setUp registers product gem100 with BillingClient, and
 * tearDown resets its paid flag and disposes NXPBilling so no billing state carries into the next
 * test. payRestricted requests a restricted multi-quantity product, which brings up the caution
 * dialog. Other tests step the selection dialog between its bounds and pay through the ONE store.
 * That last test switches the store type in the application metadata, re-initializes the config
 * and then restores "google".
 */
package kr.co.callalin.toy.android.ui.store;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Error;
import com.callalin.server.GameServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2;

/** The store's multi-quantity dialogs, shown by the order's quantity check or by the store UI. */
@RunWith(RobolectricTestRunner.class)
public class NXPStoreUITest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // Registers gem100 with BillingClient's product table, keyed by product id, before any
        // payment is requested.
        BillingClient.PRODUCTS.put("gem100", new String[]{"100 gems", "A bag of gems", "$0.99", "990000", "USD"});
        signIn(4, "7002", "token-q");
    }

    @After
    public void tearDown() {
        // BillingClient.paid is static and one test sets it, so it is cleared after every test.
        BillingClient.paid = false;
        NXPBilling.getInstance().dispose();
    }

    private View dialogView(String tag) throws InterruptedException {
        DialogFragment dialog = null;
        // Polls up to 500 × 10 ms until the fragment exists and then reads its Dialog directly, so
        // a fragment whose Dialog is not yet created would throw here.
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            activity.getFragmentManager().executePendingTransactions();
            dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        }
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * A restricted product with multi-quantity enabled and 3 available brings up the caution
     * dialog before any purchase.
     */
    private AtomicReference<NXToyResult> payRestricted() {
        NXPPaymentInfoV2 info = new NXPPaymentInfoV2();
        NXPPaymentInfoV2.Product product = new NXPPaymentInfoV2.Product();
        product.productId = "gem100";
        product.multiQuantityEnabled = true;
        product.restricted = true;
        product.availableQuantity = 3;
        info.products.add(product);
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        // The payment result arrives through the callback, so callers wait for it with await.
        NXPBilling.getInstance().requestPaymentV2InSerialTask(activity, info, result::set);
        return result;
    }

    @Test
    public void cautionDialogOfALimitedProductCancelsOrGoesOnToPay() throws InterruptedException {
        AtomicReference<NXToyResult> result = payRestricted();
        View view = dialogView(NXPStoreMultiQuantityPaymentCautionDialog.TAG);
        assertEquals(activity.getString(R.string.npres_store_common_purchase),
                ((TextView) view.findViewById(R.id.purchaseButton)).getText().toString());
        view.findViewById(R.id.cancelButton).performClick();
        // Cancelling at the caution step reports BillingVendorPurchaseUserCancel, with a
        // description on the first transaction.
        NXToyBillingResult canceled = (NXToyBillingResult) await(result);
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), canceled.errorCode);
        assertEquals("Did not agree to payment cancellation.", canceled.result.billingTransactions.get(0).error.description);

        // With paid set, BillingClient lets the purchase succeed; a fresh request with a new
        // result reference repeats the flow.
        BillingClient.paid = true;
        result = payRestricted();
        dialogView(NXPStoreMultiQuantityPaymentCautionDialog.TAG).findViewById(R.id.purchaseButton).performClick();
        // Error code 0 means the purchase went through after the purchase button was pressed.
        assertEquals(0, await(result).errorCode);
    }

    @Test
    public void selectionDialogStepsWithinOneToTheAvailableQuantity() throws InterruptedException {
        AtomicReference<Integer> quantity = new AtomicReference<>();
        AtomicReference<Error> error = new AtomicReference<>();
        // The second argument, 3, is the highest quantity the dialog allows.
        new NXPStoreUI().showMultiQuantitySelectionDialog(activity, 3, (selected, e) -> {
            quantity.set(selected);
            error.set(e);
        });
        View view = dialogView(NXPStoreMultiQuantitySelectionDialog.TAG);
        TextView value = view.findViewById(R.id.valueText);
        View decrease = view.findViewById(R.id.decreaseButton);
        View increase = view.findViewById(R.id.increaseButton);
        // The value starts at 1, and decrease is disabled at that lower bound.
        assertEquals("1", value.getText().toString());
        assertFalse(decrease.isEnabled());
        // Four clicks from 1 would give 5, but the value stops at 3 and increase is then disabled.
        for (int i = 0; i < 4; i++) {
            increase.performClick();
        }
        assertEquals("3", value.getText().toString());
        assertFalse(increase.isEnabled());
        // One decrease from 3 gives 2, which the purchase button reports with a null error.
        decrease.performClick();
        view.findViewById(R.id.purchaseButton).performClick();
        assertEquals(Integer.valueOf(2), quantity.get());
        assertNull(error.get());

        new NXPStoreUI().showMultiQuantitySelectionDialog(activity, 3, (selected, e) -> {
            quantity.set(selected);
            error.set(e);
        });
        // One idle plus committing pending transactions is enough here to make the fragment
        // findable without polling.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        ((NXPStoreMultiQuantitySelectionDialog) activity.getFragmentManager()
                .findFragmentByTag(NXPStoreMultiQuantitySelectionDialog.TAG)).onBackPressed();
        assertEquals(Integer.valueOf(0), quantity.get());
        assertEquals(NXPStoreUIErrors.UserCancel.getErrorCode(), error.get().getCode());
    }

    @Test
    public void oneStorePaymentPaysTheQuantityChosenInTheSelectionDialog() throws Exception {
        // Switches the configured store to "one"; the finally block restores "google" and clears
        // the paid flag even if an assertion fails.
        setStoreType("one");
        try {
            // The ONE store's PurchaseClient has its own product table and paid flag, set here for
            // a successful purchase.
            com.gaa.sdk.iap.PurchaseClient.PRODUCTS.put("gem100", new String[]{"100 gems", "1,100 KRW", "1100000000", "KRW"});
            com.gaa.sdk.iap.PurchaseClient.paid = true;
            NXPPaymentInfoV2 info = new NXPPaymentInfoV2();
            NXPPaymentInfoV2.Product product = new NXPPaymentInfoV2.Product();
            product.productId = "gem100";
            product.multiQuantityEnabled = true;
            product.availableQuantity = 5;
            info.products.add(product);
            // With quantityDialogFlag set, the selection dialog is shown before payment.
            info.quantityDialogFlag = true;
            AtomicReference<NXToyResult> result = new AtomicReference<>();
            NXPBilling.getInstance().requestPaymentV2InSerialTask(activity, info, result::set);

            View view = dialogView(NXPStoreMultiQuantitySelectionDialog.TAG);
            // Two increases from the starting 1 give 3, which both the transaction and the
            // recorded stamp carry.
            view.findViewById(R.id.increaseButton).performClick();
            view.findViewById(R.id.increaseButton).performClick();
            view.findViewById(R.id.purchaseButton).performClick();
            NXToyBillingResult paid = (NXToyBillingResult) await(result);
            assertEquals(0, paid.errorCode);
            assertEquals(3, paid.result.billingTransactions.get(0).quantity);
            // STAMPS is keyed by the transaction's stampId and holds the quantity the server
            // recorded.
            assertEquals(3, com.callalin.server.StoreEndpoints.STAMPS.get(paid.result.billingTransactions.get(0).stampId).get("quantity"));
        } finally {
            com.gaa.sdk.iap.PurchaseClient.paid = false;
            setStoreType("google");
        }
    }

    private void setStoreType(String storeType) throws Exception {
        android.app.Application application = activity.getApplication();
        // Writes the store type into the application's metadata, where the config manager reads
        // it.
        Shadows.shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.putString("com.callalin.platform.store.type", storeType);
        // Re-initializing re-reads the metadata, and disposing NXPBilling afterwards makes the
        // next payment use the new store type; the order matters.
        com.callalin.core.android.NXPApplicationConfigManager.getInstance().initialize(application);
        NXPBilling.getInstance().dispose();
    }
}

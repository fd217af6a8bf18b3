/*
 * Test helpers that ask the store billing library to simulate a payment and report the outcome to
 * an NPListener as a billing result. The two public entry points differ only in the isPromotion
 * flag they hand to simulatePayment. simulatePayment initializes the store on demand before
 * simulating. makeBillingResult translates each store Transaction into the app's billing
 * transaction model, and any store error is also copied onto the top-level result. Every result
 * passed to the listener carries the BillingPayment request tag.
 */
package kr.co.callalin.toy.store;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.PaymentProduct;
import com.callalin.platform.store.billing.Transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.billing.NXPPaymentProduct;
import kr.co.callalin.toy.listener.NPListener;

public class TempPromoTest {

    /**
     * Requests a simulation with isPromotion set to true.
     */
    public static void billingSimulatePromoPayment(final Activity activity, final String productId, final NPListener listener) {
        ToyLog.d("Simulate Promo payment. productId:" + productId + "listener:" + listener);
        simulatePayment(activity, productId, true, listener);
    }

    /**
     * Requests a simulation with isPromotion set to false.
     */
    public static void billingSimulateGooglePlayPointPayment(final Activity activity, final String productId, final NPListener listener) {
        ToyLog.d("Simulate Google Play Point payment. productId:" + productId + "listener:" + listener);
        simulatePayment(activity, productId, false, listener);
    }

    private static void simulatePayment(final Activity activity, final String productId, final boolean isPromotion, final NPListener listener) {
        // One callback instance serves both paths: the store already initialized, and
        // initialize-then-simulate.
        Billing.RequestPaymentCallback callback = new Billing.RequestPaymentCallback() {

            @Override
            public void onRequestPaymentCompleted(Transaction transaction) {
                NXToyResult result = makeBillingResult(Arrays.asList(transaction));
                com.callalin.platform.store.billing.Error error = transaction.getError();

                // Error fields go onto the result itself, in addition to the per-transaction copy
                // made by makeBillingResult, so a listener can read result.errorCode directly.
                if (error != null) {
                    result.errorCode = error.getCode();
                    result.errorText = error.getMessage();
                    result.errorDetail = error.getDescription();
                }
                result.requestTag = NXToyRequestTag.BillingPayment.getValue();

                ToyLog.d("Simulate payment result:" + result);

                // The listener may be null; the simulation still runs, and only the log records
                // the outcome.
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        };

        // A simulation is only requested on an initialized store; otherwise the store is
        // initialized first and the simulation starts inside that completion callback.
        if(NexonStore.isInitialized()) {
            Billing.simulatePayment(activity, productId, isPromotion, callback);
        }
        else {
            NXPBilling.getInstance().initializeNexonStore(activity, error -> {
                // If initialization fails, no simulation runs; the listener gets a result built
                // from the initialization error, tagged BillingPayment.
                if (error != null) {
                    ToyLog.d("NexonStore initialize failed error:" + error);
                    if(listener != null) {
                        listener.onResult(new NXToyBillingResult(error.code, error.message, error.description, NXToyRequestTag.BillingPayment.getValue()));
                    }
                    return;
                }
                Billing.simulatePayment(activity, productId, isPromotion, callback);
            });
        }
    }

    /**
     * Each store Transaction becomes one NXToyBillingTransaction, and every product of a
     * transaction is copied into its products list.
     */
    private static NXToyResult makeBillingResult(List<Transaction> transactionList) {
        NXToyBillingResult nxToyBillingResult = new NXToyBillingResult();

        List<NXToyBillingTransaction> transactions = new ArrayList<>();

        for (Transaction transaction : transactionList) {
            NXToyBillingTransaction nxToyBillingTransaction = new NXToyBillingTransaction();

            for (PaymentProduct paymentProduct : transaction.getPaymentProductList()) {
                NXPPaymentProduct nxpPaymentProduct = new NXPPaymentProduct();
                nxpPaymentProduct.productId = paymentProduct.productId;
                nxpPaymentProduct.quantity = paymentProduct.quantity;
                nxToyBillingTransaction.products.add(nxpPaymentProduct);
            }

            // The single-product fields are set only when there is exactly one product. For
            // example, two products leave productId and quantity at their defaults, and callers
            // must read the products list instead.
            if (transaction.getPaymentProductList().size() == 1) {
                nxToyBillingTransaction.quantity = transaction.getPaymentProductList().get(0).quantity;
                nxToyBillingTransaction.productId = transaction.getPaymentProductList().get(0).productId;
            }


            // The null checks keep the model's defaults whenever the store leaves a field unset.
            if (transaction.getState() != null) {
                nxToyBillingTransaction.state = NXToyBillingTransaction.State.getStateFromValue(transaction.getState().getValue());
            }

            if (transaction.getStampId() != null) {
                nxToyBillingTransaction.stampId = transaction.getStampId();
            }

            if (transaction.getStampToken() != null) {
                nxToyBillingTransaction.stampToken = transaction.getStampToken();
            }


            if (transaction.getServicePayloadString() != null) {
                nxToyBillingTransaction.servicePayload = transaction.getServicePayloadString();
            }

            // Maps the plan type by enum constant name; Enum.valueOf throws
            // IllegalArgumentException if Type has no constant with that exact name.
            if (transaction.getBillingPlanType() != null) {
                nxToyBillingTransaction.type = NXToyBillingTransaction.Type.valueOf(
                        transaction.getBillingPlanType().name()
                );
            }

            // Per-transaction copy of the store error, set on the transaction's own error object.
            com.callalin.platform.store.billing.Error error = transaction.getError();

            if (error != null) {
                nxToyBillingTransaction.error.code = error.getCode();
                nxToyBillingTransaction.error.message = error.getMessage();
                nxToyBillingTransaction.error.description = error.getDescription();
            }

            transactions.add(nxToyBillingTransaction);
        }

        // The list is attached even when it is empty.
        nxToyBillingResult.result.billingTransactions = transactions;

        return nxToyBillingResult;
    }
}

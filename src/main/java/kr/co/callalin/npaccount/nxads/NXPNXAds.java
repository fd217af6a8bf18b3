/*
 * Purchase tracking reads a billing result once and sends one event per qualifying transaction,
 * with no state kept between calls.
 */
package kr.co.callalin.npaccount.nxads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.eventkeys.NXPEventKeys;

/** Ad tracking of purchases: each paid transaction of a billing result goes to the event keys as "PURCHASE". */
public class NXPNXAds {
    public static void trackingAdsPurchase(Context context, NXToyBillingResult result) {
        // Any non-zero error code ends here, so a failed billing result never reports a purchase.
        if (result.errorCode != 0) {
            return;
        }
        for (NXToyBillingTransaction transaction : result.result.billingTransactions) {
            // Transactions in other states send nothing; a result with three transactions, two of
            // them PaymentCompleted or Finished, sends two events.
            if (transaction.state == NXToyBillingTransaction.State.PaymentCompleted
                    || transaction.state == NXToyBillingTransaction.State.Finished) {
                // A new map per transaction, so each event carries only its own product, quantity
                // and stamp.
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("productId", transaction.productId);
                parameters.put("quantity", transaction.quantity);
                parameters.put("stampId", transaction.stampId);
                NXPEventKeys.trackingEvent("PURCHASE", parameters);
            }
        }
    }
}

/*
 * Runs the two restore queries. restore asks the store server for "inapp" stamps, and
 * restoreSubscriptions asks for "subscription" stamps, but only when the vendor implements
 * VendorSubscriptionInterface. Both use query, which turns each returned stamp into a
 * PaymentCompleted transaction carrying the stamp id, token, service payload and one product. When
 * the delivery version is not 1 and stamps came back, a BillingDeliverer runs over them before
 * DidComplete is called. DidComplete is called once per query, with an empty list on failure.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyStampRequest;
import com.callalin.platform.store.billing.result.NXToyStampResult;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.VendorSubscriptionInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Restore: the store server's stamps of the user that are paid but not finished come back as
 * PaymentCompleted transactions; with delivery 2.0 they are delivered (finished) first.
 */
class Restore {
    interface DidComplete {
        void onCompleted(List<Transaction> transactionList);
    }

    static void restore(RestoreInfo restoreInfo, DidComplete didComplete) {
        query(restoreInfo, "inapp", didComplete);
    }

    static void restoreSubscriptions(RestoreInfo restoreInfo, DidComplete didComplete) {
        if (!(VendorHolder.get() instanceof VendorSubscriptionInterface)) {
            // Without subscription support, the callback gets an empty list and no request is
            // sent.
            didComplete.onCompleted(Collections.emptyList());
            return;
        }
        query(restoreInfo, "subscription", didComplete);
    }

    private static void query(RestoreInfo restoreInfo, String type, DidComplete didComplete) {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", restoreInfo.userId);
        body.put("type", type);
        NXToyRequestPostman.getInstance().postRequest(new NXToyStampRequest("restore", body), result -> {
            List<Transaction> transactions = new ArrayList<>();
            // fail is given a new Failed transaction that is then dropped, so only the log line
            // below keeps the error text.
            if (NXToyStampResult.fail(result, new Transaction(Transaction.State.Failed))) {
                ToyLog.e("restore failed: " + result.errorText);
                didComplete.onCompleted(transactions);
                return;
            }
            for (NXToyStampResult.Stamp stamp : ((NXToyStampResult) result).result.restoreStamps) {
                PaymentProduct product = new PaymentProduct();
                product.productId = stamp.productId;
                // A quantity of 0 or less becomes 1. For example, a stamp with quantity 0 yields
                // one unit, while 3 stays 3.
                product.quantity = Math.max(stamp.quantity, 1);
                transactions.add(new Transaction(Transaction.State.PaymentCompleted)
                        .setUserId(restoreInfo.userId)
                        .setBillingPlanType("subscription".equals(type) ? Transaction.Type.Subscription : Transaction.Type.Inapp)
                        .setStampId(stamp.stampId)
                        .setStampToken(stamp.stampToken)
                        .setServicePayload(stamp.servicePayload)
                        .addPaymentProduct(product));
            }
            // With delivery version 1 the stamps are returned as they are, and an empty list also
            // skips the deliverer.
            if (NexonStore.getDeliveryVersion() == 1 || transactions.isEmpty()) {
                didComplete.onCompleted(transactions);
            } else {
                new BillingDeliverer(transactions, delivered -> didComplete.onCompleted(transactions)).start();
            }
        });
    }
}

/*
 * Posts a "purchase" request with the stamp id, user id and the vendor's purchase data. It then
 * stores the returned stamp id and token, records Purchased, and moves on to
 * OrderVendorConsumeState. OrderSubscriptionLinkState inherits this behaviour unchanged.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.platform.store.billing.request.NXToyStampRequest;
import com.callalin.platform.store.billing.result.NXToyStampResult;

import java.util.HashMap;
import java.util.Map;

/** The store server verifies the vendor purchase against its stamp and marks the stamp purchased. */
class OrderPurchaseState extends OrderState {
    @Override
    Transaction.State getState() {
        return Transaction.State.Purchased;
    }

    @Override
    public OrderState getNextOrderState() {
        return new OrderVendorConsumeState();
    }

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        Map<String, Object> body = new HashMap<>();
        body.put("stampId", transaction.getStampId());
        body.put("userId", transaction.getUserId());
        // On the issue path, OrderIssueState sets this from the vendor result. On any other path
        // it is whatever the transaction already holds.
        body.put("purchaseData", transaction.getPurchaseData());
        NXToyRequestPostman.getInstance().postRequest(new NXToyStampRequest("purchase", body), result -> {
            if (NXToyStampResult.fail(result, transaction)) {
                order.setOrderState(new OrderFailState());
                return;
            }
            NXToyStampResult.Stamp stamp = ((NXToyStampResult) result).result;
            // Both values are replaced by the server's reply, so any later finish request sends
            // the token from this reply.
            transaction.setStampId(stamp.stampId).setStampToken(stamp.stampToken);
            setNextState(order);
        });
    }
}

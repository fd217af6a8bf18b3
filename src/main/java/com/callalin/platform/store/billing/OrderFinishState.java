/*
 * Posts a "finish" request with the transaction's stamp token. On failure the order goes to
 * OrderFailState. On success the returned stamp id is stored and the order moves to Finished, then
 * to OrderCompleteState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.platform.store.billing.request.NXToyStampRequest;
import com.callalin.platform.store.billing.result.NXToyStampResult;

import java.util.HashMap;
import java.util.Map;

/** Finishes (consumes) the delivered stamp at the store server by its token. */
class OrderFinishState extends OrderState {
    @Override
    Transaction.State getState() {
        return Transaction.State.Finished;
    }

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        Map<String, Object> body = new HashMap<>();
        body.put("stampToken", transaction.getStampToken());
        NXToyRequestPostman.getInstance().postRequest(new NXToyStampRequest("finish", body), result -> {
            if (NXToyStampResult.fail(result, transaction)) {
                order.setOrderState(new OrderFailState());
                return;
            }
            NXToyStampResult.Stamp stamp = ((NXToyStampResult) result).result;
            transaction.setStampId(stamp.stampId);
            // Only a single-product transaction takes the server's product id and quantity, and
            // only when the server sent a product id. With two or more products, or a null
            // productId, the list is left unchanged.
            if (transaction.getPaymentProductList().size() == 1 && stamp.productId != null) {
                transaction.getPaymentProductList().get(0).productId = stamp.productId;
                transaction.getPaymentProductList().get(0).quantity = stamp.quantity;
            }
            // Records Finished and then moves on to the inherited next state, OrderCompleteState.
            setNextState(order);
        });
    }
}

/*
 * Issues a stamp at the store server and buys the first product at the vendor under that stamp id.
 * A failed issue or a vendor error ends the order in OrderFailState. A successful purchase stores
 * the consume token and purchase data, sets VendorPurchased, and routes subscriptions and in-app
 * purchases to different next states.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyStampRequest;
import com.callalin.platform.store.billing.result.NXToyStampResult;
import com.callalin.platform.store.vendor.VendorHolder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Issues a stamp for the payment at the store server, then buys the product at the vendor with the stamp id;
 * a subscription is then linked to its stamp, any other purchase verified.
 */
class OrderIssueState extends OrderState {
    @Override
    Transaction.State getState() {
        // VendorPurchased is set only once the vendor purchase succeeds, not when the stamp is
        // issued.
        return Transaction.State.VendorPurchased;
    }

    @Override
    public OrderState getNextOrderState() {
        return new OrderPurchaseState();
    }

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        // Only the first product is issued and bought. The list must not be empty, or get(0)
        // throws.
        PaymentProduct product = transaction.getPaymentProductList().get(0);
        Map<String, Object> body = new HashMap<>();
        body.put("userId", transaction.getUserId());
        body.put("productId", product.productId);
        body.put("quantity", product.quantity);
        body.put("servicePayload", transaction.getServicePayloadString());
        body.put("meta", transaction.getMeta());
        // Sent as the JSON text of the parameters, or as null when none were set.
        body.put("stampParameters", transaction.getStampParameters() == null ? null : transaction.getStampParameters().toString());
        body.put("promotion", transaction.getEncryptedUserId());
        // The plan type is sent lower-cased, so Subscription becomes "subscription" and Inapp
        // becomes "inapp". Locale.ROOT keeps the device locale from changing the letters.
        body.put("type", transaction.getBillingPlanType().name().toLowerCase(Locale.ROOT));
        NXToyRequestPostman.getInstance().postRequest(new NXToyStampRequest("issue", body), result -> {
            if (NXToyStampResult.fail(result, transaction)) {
                order.setOrderState(new OrderFailState());
                return;
            }
            NXToyStampResult.Stamp stamp = ((NXToyStampResult) result).result;
            // The stamp id and token are stored before the vendor call, so they stay on the
            // transaction even if the vendor purchase then fails.
            transaction.setStampId(stamp.stampId).setStampToken(stamp.stampToken);
            ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Stamp issued, purchase at vendor.");
            // The stamp id goes to the vendor along with the purchase. A vendor error is stored on
            // the transaction and ends the order in OrderFailState.
            VendorHolder.get().purchase(order.getActivity(), product, stamp.stampId, (consumeToken, purchaseData, error) -> {
                if (error != null) {
                    transaction.setError(error);
                    order.setOrderState(new OrderFailState());
                    return;
                }
                transaction.setPurchase(consumeToken, purchaseData);
                transaction.setState(getState());
                // Subscriptions go to OrderSubscriptionLinkState, a subclass of
                // OrderPurchaseState, so both paths send the same purchase request. All other
                // purchases go to OrderPurchaseState.
                order.setOrderState(transaction.getBillingPlanType() == Transaction.Type.Subscription ? new OrderSubscriptionLinkState() : getNextOrderState());
            });
        });
    }
}

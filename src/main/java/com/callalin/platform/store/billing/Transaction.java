/*
 * A mutable record of one payment as the order states move it along: its state, plan type,
 * products, stamp id and token, vendor purchase data and any error. Most setters return this so a
 * transaction can be built in one chain, as Restore does. setPurchase, setError, setState and
 * setEncryptedUserId return nothing. The order states read and overwrite these fields in turn. For
 * example, OrderIssueState sets the stamp and purchase data that OrderPurchaseState then sends.
 */
package com.callalin.platform.store.billing;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One payment, restore or finish as it goes through the order states. */
public class Transaction {

    public enum State {
        /**
         * Each state has an explicit number, for example Verified is 7 and Failed is 9. getValue
         * returns that number, not the ordinal.
         */
        Initialized(0), RecoverInitialized(1), SimulateInitialized(2), QuantityChecked(3), VendorPurchased(4),
        Purchased(5), PaymentCompleted(6), Verified(7), Finished(8), Failed(9);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Type {Inapp, Subscription}

    private State state;
    /**
     * Every transaction starts as Inapp. OrderVendorCheckState or Restore switch it to
     * Subscription.
     */
    private Type billingPlanType = Type.Inapp;
    /**
     * Final and owned by the transaction. setProducts and addPaymentProduct only append, so
     * calling setProducts twice keeps the entries from both lists.
     */
    private final List<PaymentProduct> paymentProducts = new ArrayList<>();
    private String userId;
    private String meta;
    private String servicePayload;
    private String inflowPath;
    private JSONObject stampParameters;
    private boolean quantityDialogFlag;
    private String stampId;
    private String stampToken;
    private String consumeToken;
    private String purchaseData;
    private String encryptedUserId;
    /**
     * Stays null while the order goes well. BillingDeliverer counts a transaction as delivered
     * only if this is still null.
     */
    private Error error;

    public Transaction(State state) {
        this.state = state;
    }

    public Transaction setProducts(List<PaymentProduct> products) {
        // A null list adds nothing and leaves the current products in place.
        if (products != null) {
            paymentProducts.addAll(products);
        }
        return this;
    }

    public Transaction addPaymentProduct(PaymentProduct paymentProduct) {
        paymentProducts.add(paymentProduct);
        return this;
    }

    public Transaction setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Transaction setMeta(String meta) {
        this.meta = meta;
        return this;
    }

    public Transaction setServicePayload(String servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public Transaction setInflowPath(String inflowPath) {
        this.inflowPath = inflowPath;
        return this;
    }

    public Transaction setStampParameters(JSONObject stampParameters) {
        this.stampParameters = stampParameters;
        return this;
    }

    public Transaction setQuantityDialogFlag(boolean quantityDialogFlag) {
        this.quantityDialogFlag = quantityDialogFlag;
        return this;
    }

    public Transaction setBillingPlanType(Type billingPlanType) {
        this.billingPlanType = billingPlanType;
        return this;
    }

    public Transaction setStampToken(String stampToken) {
        this.stampToken = stampToken;
        return this;
    }

    public Transaction setStampId(String stampId) {
        this.stampId = stampId;
        return this;
    }

    public void setPurchase(String consumeToken, String purchaseData) {
        this.consumeToken = consumeToken;
        this.purchaseData = purchaseData;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
    }

    /**
     * Returns the live list, not a copy. OrderFinishState writes the first entry's product id and
     * quantity through it.
     */
    public List<PaymentProduct> getPaymentProductList() {
        return paymentProducts;
    }

    public Type getBillingPlanType() {
        return billingPlanType;
    }

    public String getUserId() {
        return userId;
    }

    public String getMeta() {
        return meta;
    }

    public String getInflowPath() {
        return inflowPath;
    }

    public JSONObject getStampParameters() {
        return stampParameters;
    }

    public Error getError() {
        return error;
    }

    public State getState() {
        return state;
    }

    public boolean getQuantityDialogFlag() {
        return quantityDialogFlag;
    }

    public String getConsumeToken() {
        return consumeToken;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public String getStampId() {
        return stampId;
    }

    public String getStampToken() {
        return stampToken;
    }

    /**
     * OrderIssueState sends this value as the servicePayload field of the issue request.
     */
    public String getServicePayloadString() {
        return servicePayload;
    }

    @Override
    public String toString() {
        // Prints only the number of products, for example products=2, not their ids.
        return "Transaction{state=" + state + ", type=" + billingPlanType + ", stampId=" + stampId
                + ", products=" + paymentProducts.size() + ", error=" + error + "}";
    }
}

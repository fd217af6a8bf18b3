package com.android.billingclient.api;

/** Stand-in for Play Billing's purchase (see BillingClient). */
public final class Purchase {
    private final String productId;
    private final int quantity;
    private final String purchaseToken;
    private final String developerPayload;
    boolean acknowledged;

    Purchase(String productId, int quantity, String purchaseToken, String developerPayload) {
        this.productId = productId;
        this.quantity = quantity;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Unlike Play's, this JSON lacks purchaseState and acknowledged; a null payload becomes the
     * string null.
     */
    public String getOriginalJson() {
        return "{\"productId\":\"" + productId + "\",\"quantity\":" + quantity + ",\"purchaseToken\":\"" + purchaseToken
                + "\",\"obfuscatedProfileId\":\"" + developerPayload + "\"}";
    }
}

/*
 * Holds one purchase; unlike ONE store's class, only its token and JSON text can be read here.
 */
package com.gaa.sdk.iap;

/** Stand-in for ONE store's purchase (see PurchaseClient). */
public final class PurchaseData {
    private final String productId;
    private final int quantity;
    private final String purchaseToken;
    private final String developerPayload;

    PurchaseData(String productId, int quantity, String purchaseToken, String developerPayload) {
        this.productId = productId;
        this.quantity = quantity;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + productId + "\",\"quantity\":" + quantity + ",\"purchaseToken\":\"" + purchaseToken
                + "\",\"developerPayload\":\"" + developerPayload + "\"}";
    }
}

/*
 * An immutable set of payment inputs. The constructor stores each value as given and every getter
 * returns it unchanged.
 */
package com.callalin.platform.store.billing;

import java.util.List;

/** What a payment asks for. */
public class PaymentInfo {
    private final String userId;
    /**
     * Holds the caller's list rather than a copy, so later changes to that list show through
     * getProducts. Transaction.setProducts appends the entries to its own list.
     */
    private final List<PaymentProduct> products;
    private final String itemId;
    private final String characterId;
    private final String meta;
    private final String servicePayload;
    private final String inflowPath;
    /**
     * Returned by getQuantityDialogFlag. Transaction keeps its own flag of the same name, set
     * through setQuantityDialogFlag.
     */
    private final boolean quantityDialogFlag;
    /**
     * Read through isServerless.
     */
    private final boolean serverless;

    public PaymentInfo(String userId, List<PaymentProduct> products, String itemId, String characterId, String meta,
                       String servicePayload, String inflowPath, boolean quantityDialogFlag, boolean serverless) {
        this.userId = userId;
        this.products = products;
        this.itemId = itemId;
        this.characterId = characterId;
        this.meta = meta;
        this.servicePayload = servicePayload;
        this.inflowPath = inflowPath;
        this.quantityDialogFlag = quantityDialogFlag;
        this.serverless = serverless;
    }

    public String getItemId() {
        return itemId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public List<PaymentProduct> getProducts() {
        return products;
    }

    public String getUserId() {
        return userId;
    }

    public String getMeta() {
        return meta;
    }

    public String getServicePayload() {
        return servicePayload;
    }

    public String getInflowPath() {
        return inflowPath;
    }

    public boolean getQuantityDialogFlag() {
        return quantityDialogFlag;
    }

    public boolean isServerless() {
        return serverless;
    }
}

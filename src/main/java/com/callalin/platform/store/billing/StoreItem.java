package com.callalin.platform.store.billing;

/** Whether an item can be bought in the user's country. */
public class StoreItem {
    private final String itemCode;
    private final boolean purchasable;

    public StoreItem(String itemId, boolean purchasable) {
        this.itemCode = itemId;
        this.purchasable = purchasable;
    }

    public boolean isPurchasable() {
        return purchasable;
    }

    public String getItemCode() {
        return itemCode;
    }
}

/*
 * An NXToyResult that answers whether a store item can be bought, carried as one
 * NXToyBillingStoreItem in result.item.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem;

public class NXToyBillingCheckPurchasableItemResult extends NXToyResult {
    public static class ResultSet {
        public NXToyBillingStoreItem item;
    }

    /**
     * Created with the object, so result is never null, while result.item stays null until it is
     * filled.
     */
    public ResultSet result = new ResultSet();

    public NXToyBillingCheckPurchasableItemResult() {
    }

    /**
     * Error form whose code, text and detail go to the NXToyResult base, leaving result.item null.
     */
    public NXToyBillingCheckPurchasableItemResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}

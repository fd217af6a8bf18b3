/*
 * Adapts the ONE store purchase client to the store's vendor interface. Product details are looked
 * up in the static PurchaseClient.PRODUCTS table, and the callback runs synchronously before
 * requestProductDetails returns. Purchase and consume results map the client's codes to the same
 * store Error codes that GoogleVendor uses. Multi-quantity payment is reported as available.
 */
package com.callalin.platform.store.vendor.one;

import android.app.Activity;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.PaymentProduct;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;
import com.gaa.sdk.iap.PurchaseClient;

import java.util.ArrayList;
import java.util.List;

/** ONE store as the store's vendor, over its purchase client; it sells several of a product at once. */
public class OneVendor implements VendorInterface {
    private final PurchaseClient client = new PurchaseClient();

    @Override
    public void requestProductDetails(List<String> productIds, ProductDetailsCallback callback) {
        List<ProductInterface> products = new ArrayList<>();
        for (String id : productIds) {
            // Array slots: 0 is the title, also used as the description; 1 is the display price; 2
            // is the amount in micros as text; 3 is the currency code.
            String[] product = PurchaseClient.PRODUCTS.get(id);
            // Ids missing from the table are skipped, with no error raised.
            if (product != null) {
                products.add(new ProductInterface() {
                    public String getProductId() { return id; }
                    // Every product reports the one-time type "inapp", and none overrides the
                    // subscription getters, so those return null.
                    public String getType() { return "inapp"; }
                    public String getTitle() { return product[0]; }
                    public String getDescription() { return product[0]; }
                    public String getPrice() { return product[1]; }
                    // The amount is parsed from text on every call.
                    public long getPriceAmountMicros() { return Long.parseLong(product[2]); }
                    public String getPriceCurrencyCode() { return product[3]; }
                    // A minimal JSON made from the id alone; for example, id gem100 gives
                    // {"productId":"gem100"}.
                    public Object getOriginalJson() { return "{\"productId\":\"" + id + "\"}"; }
                });
            }
        }
        // Always completes with a null error; unknown ids only shorten the list, which may end up
        // empty.
        callback.onCompleted(products, null);
    }

    @Override
    public void purchase(Activity activity, PaymentProduct product, String stampId, PurchaseCallback callback) {
        // The quantity and stamp id go into the flow, the same way they do in GoogleVendor.
        client.launchPurchaseFlow(activity, product.productId, product.quantity, stampId, (code, purchase) -> {
            if (code == PurchaseClient.OK) {
                callback.onPurchased(purchase.getPurchaseToken(), purchase.getOriginalJson(), null);
            } else {
                // Cancellation maps to the user-cancel code and every other failure to service
                // unavailable.
                callback.onPurchased(null, null, Error.createError(code == PurchaseClient.USER_CANCELED
                        ? Constants.ErrorCode.BillingVendorPurchaseUserCancel : Constants.ErrorCode.BillingVendorServiceUnavailableError));
            }
        });
    }

    @Override
    public void consumeProduct(String consumeToken, IABConsumeCallback callback) {
        // Any failure becomes the not-consumed error, as in GoogleVendor.
        client.consumeAsync(consumeToken, code -> {
            if (code == PurchaseClient.OK) {
                callback.onSuccess();
            } else {
                callback.onFailed(Error.createError(Constants.ErrorCode.BillingItemNotVendorConsumedError));
            }
        });
    }

    @Override
    public String getStoreType() {
        return "one";
    }

    @Override
    public boolean isAvailableMultiQuantityPayment() {
        // Always true, matching the class's note that ONE store sells several of a product at
        // once.
        return true;
    }
}

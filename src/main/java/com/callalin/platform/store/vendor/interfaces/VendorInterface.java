package com.callalin.platform.store.vendor.interfaces;

import android.app.Activity;

import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.PaymentProduct;

import java.util.List;

/** An app store's billing, as the store module uses it. */
public interface VendorInterface {
    interface ProductDetailsCallback {
        void onCompleted(List<ProductInterface> productList, Error error);
    }

    interface PurchaseCallback {
        void onPurchased(String consumeToken, String purchaseData, Error error);
    }

    interface IABConsumeCallback {
        void onFailed(Error error);

        void onSuccess();
    }

    void requestProductDetails(List<String> productIds, ProductDetailsCallback callback);

    /** Buys the product, the stamp id going with the purchase as its developer payload. */
    void purchase(Activity activity, PaymentProduct product, String stampId, PurchaseCallback callback);

    void consumeProduct(String consumeToken, IABConsumeCallback callback);

    String getStoreType();

    boolean isAvailableMultiQuantityPayment();
}

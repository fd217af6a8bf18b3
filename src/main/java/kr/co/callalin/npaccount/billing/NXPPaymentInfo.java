/*
 * The game's single-product payment request, which createPaymentInfo turns into the store layer's
 * PaymentInfo for a user number.
 */
package kr.co.callalin.npaccount.billing;

import com.callalin.platform.store.billing.PaymentInfo;
import com.callalin.platform.store.billing.PaymentProduct;

import java.util.Collections;

/** The game's payment request: one product, with its service payload and meta. */
public class NXPPaymentInfo {
    public String productId;
    public String servicePayload;
    public String meta;
    public boolean serverless;

    public PaymentInfo createPaymentInfo(String userNo) {
        PaymentProduct product = new PaymentProduct();
        product.productId = productId;
        // The item id, character id and inflow path are passed as null and the quantity dialog
        // flag as false.
        return new PaymentInfo(userNo, Collections.singletonList(product), null, null, meta, servicePayload, null, false, serverless);
    }
}

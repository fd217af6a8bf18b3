/*
 * The game's payment request, v2, which createPaymentInfo turns into the store layer's
 * PaymentInfo. Each Product is copied into a new PaymentProduct, and the item, character, payload,
 * meta, inflow path and flags pass through unchanged.
 */
package kr.co.callalin.npaccount.billing;

import com.callalin.platform.store.billing.PaymentInfo;
import com.callalin.platform.store.billing.PaymentProduct;

import java.util.ArrayList;
import java.util.List;

/** The game's payment request, v2: the products with their quantities and multi-quantity limits, the item and character. */
public class NXPPaymentInfoV2 {
    public static class Product {
        public String productId;
        /**
         * Defaults to 1, so a product added without a quantity buys a single unit.
         */
        public int quantity = 1;
        public int availableQuantity;
        public boolean multiQuantityEnabled;
        public boolean restricted;
    }

    /**
     * Starts empty; if it stays empty, the PaymentInfo gets an empty product list.
     */
    public List<Product> products = new ArrayList<>();
    public String itemId;
    public String characterId;
    public String servicePayload;
    public String meta;
    public String inflowPath;
    public boolean quantityDialogFlag;
    public boolean serverless;

    /**
     * Copies the products field by field, in list order, so later changes to this object don't
     * alter the built PaymentProduct entries.
     */
    public PaymentInfo createPaymentInfo(String userNo) {
        List<PaymentProduct> paymentProducts = new ArrayList<>();
        for (Product product : products) {
            PaymentProduct paymentProduct = new PaymentProduct();
            paymentProduct.productId = product.productId;
            paymentProduct.quantity = product.quantity;
            paymentProduct.availableQuantity = product.availableQuantity;
            paymentProduct.multiQuantityEnabled = product.multiQuantityEnabled;
            paymentProduct.restricted = product.restricted;
            paymentProducts.add(paymentProduct);
        }
        // Unlike the v1 request, this passes the item id, character id, inflow path and quantity
        // dialog flag as given.
        return new PaymentInfo(userNo, paymentProducts, itemId, characterId, meta, servicePayload, inflowPath, quantityDialogFlag, serverless);
    }
}

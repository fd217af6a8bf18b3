/*
 * Adapts a vendor PurchaseData to NUIVendorPurchase, always reporting the Consumable type. The
 * restore token and a Base64-encoded purchase payload are rebuilt from the wrapped data on every
 * read.
 */
package com.callalin.platform.ui.store.vendor.one

import com.gaa.sdk.iap.PurchaseData
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import org.json.JSONObject

data class NUIOneStorePurchase(
    val original: PurchaseData,
    val storeCode: String,
) : NUIVendorPurchase {
    /**
     * Nullable SDK values here fall back to an empty string, whereas the declared String fields
     * below have no fallback and throw at construction if the SDK gives null.
     */
    override val productId = original.productId ?: ""
    override val quantity = original.quantity
    override val vendorToken = original.purchaseToken ?: ""
    override val productType: NUIProductType
        get() = NUIProductType.Consumable

    private val packageName = original.packageName ?: ""
    private val purchaseTime = original.purchaseTime
    private val purchaseState = original.purchaseState
    private val originalJson = original.originalJson ?: ""
    private val signature: String = original.signature
    private val orderId: String = original.orderId
    private val purchaseId: String = original.purchaseId
    private val purchaseToken: String = original.purchaseToken

    override val restoreToken: String
        get() {
            // Keeps the text before the first comma: "abc,def" gives "abc", a payload without
            // commas comes back whole, and a null payload throws, is logged and yields an empty
            // string.
            val developerPayload = original.developerPayload
            return runCatching {
                developerPayload!!.split(",")[0]
            }.getOrElse {
                NUIStoreLog.e(Store.VENDOR, "In getRestoreToken, exception:$it")
                ""
            }
        }

    override val purchaseData: String
        get() {
            val jsonObject = JSONObject().apply {
                // The order id sent is purchaseId rather than orderId, and the receipt is the raw
                // original JSON.
                put("order_id", purchaseId)
                put("product_id", productId)
                put("receipt", originalJson)
                put("quantity", quantity)
                put("onestore_market", storeCode)
            }
            return jsonObject.base64EncodeStr()
        }
}

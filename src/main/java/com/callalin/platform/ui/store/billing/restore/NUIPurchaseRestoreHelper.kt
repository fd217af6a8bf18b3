/*
 * Rebuilds store transactions during a purchase restore, using the vendor's purchase list and the
 * stamp server's restore response. createTransactions turns each vendor purchase into a
 * transaction. Its key is either a stamp id carried in the restore token or the restore params.
 * delivery fetches restorable stamps, turns the valid ones into paid transactions and, unless
 * delivery version 1 is active, passes them to NUIBillingDeliverer. deliveryCompletion keeps only
 * transactions of the params' user, and both fetch methods turn failure into an empty list.
 */
package com.callalin.platform.ui.store.billing.restore

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIBillingTransactionType
import com.callalin.platform.ui.store.model.NUIPurchaseProduct
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUIPromotionVendor
import java.util.LinkedList

internal class NUIPurchaseRestoreHelper(private val params: NUIRestoreParams) {
    companion object {
        /**
         * Matches a whole token made of 't', 13 digits, a colon, 32 ASCII letters or digits, a
         * colon and the market type read when the companion is initialized.
         */
        val regex = ("^t[0-9]{13}:[0-9a-zA-Z]{32}:${NUIStore.marketType}\$").toRegex()
    }

    internal suspend fun createTransactions(): List<NUIStoreMutableTransaction> {
        val vendor = NUIVendorHolder.get.vendor
        // A failed purchase query gives an empty list, the same result as having no purchases.
        return vendor.queryPurchases().fold(
            onSuccess = {
                if (it.isNotEmpty()) {
                    NUIStoreLog.i(
                        Store.RESTORE, "callback queryPurchases.", mapOf(
                            NUIStoreLog.StoreFeatureKey.StoreVendorPurchase to it.toString()
                        )
                    )
                }

                it.map { purchase ->
                    val stampId = purchase.restoreToken
                    // A non-null promotion type sends the purchase to the restore-params path even
                    // when its token looks like a stamp id. Vendors that are not promotion vendors
                    // give null here.
                    val type = (vendor as? NUIPromotionVendor)?.getPromotionType(purchase)
                    if (type == null && stampId.isNotEmpty() && stampId.matches(regex)) {
                        /**
                         * Restore token is a stamp id: restore by stamp id.
                         */
                        NUIStoreMutableTransaction(NUIStoreTransactionStatus.VendorPurchased).apply {
                            this.stampId = stampId
                            this.vendorPurchase = purchase
                            this.vendorCountryCode = NUIVendorHolder.get.vendor.getCountryCode()

                            NUIStoreLog.i(
                                Store.RESTORE, "in createTransaction, Vendor Restore(stampId).", mapOf(
                                    NUIStoreLog.StoreFeatureKey.StoreTransaction to this.toString()
                                )
                            )
                        }
                    } else {
                        /**
                         * Otherwise restore with the restore params.
                         */
                        NUIStoreMutableTransaction(NUIStoreTransactionStatus.RecoverInitialized).apply {
                            // Without a usable stamp id, the transaction starts at
                            // RecoverInitialized and carries the restore params instead.
                            this.restoreParams = params
                            this.vendorPurchase = purchase
                            this.vendorCountryCode = NUIVendorHolder.get.vendor.getCountryCode()

                            NUIStoreLog.i(
                                Store.RESTORE, "in createTransaction, Vendor Restore(unknown).", mapOf(
                                    NUIStoreLog.StoreFeatureKey.StoreTransaction to this.toString()
                                )
                            )
                        }
                    }
                }
            }, onFailure = { emptyList() })
    }

    internal suspend fun delivery(): List<NUIStoreMutableTransaction> {
        // The request is built from the store ticket, the params' user id and the current market
        // type.
        val restoreApi =
            NXPStampApi.SdkApi.Restore(NUIStore.ticket, params.userId, "toy", NUIStore.marketType)

        return NXPStampApiService().restore(NXPStampApi.Sdk(restoreApi))
            .fold({ responseJson ->
                NUIStoreLog.dd("[restore - success] responseObject:$responseJson")

                // mapNotNull drops entries that lack products, a stamp id or a stamp token, so a
                // bad entry is logged and skipped without failing the rest.
                responseJson.restoreStamps.mapNotNull {
                    val items = mutableListOf<NUIPurchaseProduct>()
                    if (it.products.isNotEmpty() && it.stampId.isNotEmpty() && it.stampToken.isNotEmpty()) {
                        // Quantities below 1 are raised to 1, so 0 or -3 becomes 1, while 2 stays
                        // 2.
                        it.products.forEach { stampProduct ->
                            items.add(
                                NUIPurchaseProduct(stampProduct.productId, kotlin.math.max(stampProduct.quantity, 1))
                            )
                        }

                        NUIStoreMutableTransaction(NUIStoreTransactionStatus.PaymentCompleted).also { nexon ->
                            nexon.type = NUIBillingTransactionType.Purchase
                            nexon.stampId = it.stampId
                            nexon.stampToken = it.stampToken
                            nexon.userId = params.userId
                            nexon.servicePayload = it.servicePayload
                            items.forEach { item -> nexon.addPurchaseProduct(item) }
                        }
                    } else {
                        NUIStoreLog.e(
                            Store.RESTORE, "[restore - fail] stamp server internal error. item:$it")
                        null
                    }
                }.run {
                    // Version 1 returns the transactions undelivered. Any other version runs them
                    // through NUIBillingDeliverer, which can drop refunds and force-stop the rest.
                    if (NUIStore.deliveryVersion == 1) {
                        this
                    }
                    else {
                        NUIBillingDeliverer(LinkedList(this)).start()
                    }
                }
            }, { nuiError ->
                NUIStoreLog.e(
                    Store.RESTORE, "[restore - fail]", mapOf(
                        NUIStoreLog.StoreFeatureKey.StoreError to (nuiError as NXPError).toJsonString().toString()
                    )
                )
                // A failed restore call is logged and reported as no transactions, and the log
                // step casts the error to NXPError.
                emptyList()
            })
    }

    /**
     * Keeps transactions whose userId equals the params' user id. delivery sets that id on each
     * transaction it builds, while createTransactions does not set it.
     */
    internal fun deliveryCompletion(transactions: List<NUIStoreMutableTransaction>): List<NUIStoreMutableTransaction> =
        transactions.filter { it.userId == params.userId }
}

package com.callalin.platform.ui.store

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Store

/** The store's log: a message of a store category, with the store features it concerns. */
object NUIStoreLog {
    enum class StoreFeatureKey { StoreVendorPurchase, StoreTransaction, StoreError }

    fun i(category: Store, message: String, features: Map<StoreFeatureKey, String>) = ToyLog.i(category, "$message $features")

    fun e(category: Store, message: String) = ToyLog.e(category, message)

    fun e(category: Store, message: String, features: Map<StoreFeatureKey, String>) = ToyLog.e(category, "$message $features")

    fun d(category: Store, message: String) = ToyLog.d(category, message)

    fun dd(message: String) = ToyLog.dd(message)
}

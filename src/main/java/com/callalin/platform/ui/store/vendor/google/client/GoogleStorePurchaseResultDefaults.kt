/*
 * Extension helpers that read a GoogleStorePurchaseResult without each caller writing its own
 * when-branches; every helper is a single dispatch with no shared state.
 */
package com.callalin.platform.ui.store.vendor.google.client

import com.android.billingclient.api.Purchase
import com.callalin.platform.ui.store.NUIStoreError

object GoogleStorePurchaseResultDefaults {
    fun GoogleStorePurchaseResult.isSuccess(): Boolean = this is GoogleStorePurchaseResult.Success

    /**
     * Only Success, Pending and AlreadyOwned give their Purchase; Unhandled also carries one but
     * gets null here, so use fold to reach it.
     */
    fun GoogleStorePurchaseResult.getOrNull(): Purchase? = when (this) {
        is GoogleStorePurchaseResult.Success -> value
        is GoogleStorePurchaseResult.Pending -> value
        is GoogleStorePurchaseResult.AlreadyOwned -> value
        else -> null
    }

    fun GoogleStorePurchaseResult.errorOrNull(): NUIStoreError? = if (this is GoogleStorePurchaseResult.Failure) error else null

    /**
     * The when has no else branch, so adding a result kind stops this compiling until a callback
     * is added for it.
     */
    fun <R> GoogleStorePurchaseResult.fold(
        onSuccess: (Purchase) -> R,
        onPending: (Purchase) -> R,
        onAlreadyOwned: (Purchase) -> R,
        onUnhandled: (Purchase) -> R,
        onNotAvailableSubscriptionOffer: () -> R,
        onFailure: (NUIStoreError) -> R,
    ): R = when (this) {
        is GoogleStorePurchaseResult.Success -> onSuccess(value)
        is GoogleStorePurchaseResult.Pending -> onPending(value)
        is GoogleStorePurchaseResult.AlreadyOwned -> onAlreadyOwned(value)
        is GoogleStorePurchaseResult.Unhandled -> onUnhandled(value)
        is GoogleStorePurchaseResult.NotAvailableSubscriptionOffer -> onNotAvailableSubscriptionOffer()
        is GoogleStorePurchaseResult.Failure -> onFailure(error)
    }
}

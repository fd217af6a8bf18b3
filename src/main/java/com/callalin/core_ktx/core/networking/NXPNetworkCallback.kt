package com.callalin.core_ktx.core.networking

/** The answer to an enqueued request, on the main thread. */
interface NXPNetworkCallback<T> {
    fun onResponse(result: Result<T>)

    fun onSuccess(response: T) = onResponse(Result.success(response))

    fun onFailure(error: NXPError) = onResponse(Result.failure(error))
}

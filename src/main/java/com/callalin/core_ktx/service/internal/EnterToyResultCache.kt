package com.callalin.core_ktx.service.internal

/**
 * A maintenance or too-busy enterToy answer kept so that it is replayed, not asked again, until
 * [nextSendingTime]: [CACHE_DURATION_MILLIS] after it came ([savedTime]).
 */
class EnterToyResultCache(savedTime: Long, val enterToyResultJsonString: String) {
    val nextSendingTime: Long = savedTime + CACHE_DURATION_MILLIS

    companion object {
        const val CACHE_DURATION_MILLIS = 60_000L
    }
}

package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.utils.NXPByteUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/** A request whose answer is kept: a kept answer is handed back without a network call. */
interface NXPCacheable {
    fun getCachedResponse(): NXPResponse?
    fun removeCacheResponse(): Boolean
    fun saveCacheIfNeeded(nxpResponse: NXPResponse)
}

/** A cacheable request that keeps its answers in the common preferences under identifier. */
interface NXPIOCacheable : NXPCacheable {
    val identifier: String
    val preferenceController: NXToyCommonPreferenceController
        get() = NXToyCommonPreferenceController.getInstance()
}

/** The map as JSON, hex-encoded (how the preference caches store it). */
fun Map<String, *>.toHexByteString(): String =
    NXPByteUtil.bytesToHexString(NXPJsonUtil.toJsonString(this).orEmptyJsonString().toByteArray()).orEmpty()

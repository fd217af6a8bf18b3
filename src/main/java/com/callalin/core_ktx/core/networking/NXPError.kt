package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * An error of the Kotlin networking layer: handed back through Result.failure and parsed by Gson from
 * the servers' error bodies (after a deserialize rule has renamed their fields to these).
 */
open class NXPError @JvmOverloads constructor(
    val errorCode: Int = 0,
    val errorText: String? = null,
    val errorDetail: String? = null,
    val description: String? = null,
    val messageEn: String? = null,
) : Exception(errorText), NXPResponse {
    override val message: String?
        get() = errorText

    override fun toString(): String = "NXPError(errorCode=$errorCode, errorText=$errorText, errorDetail=$errorDetail)"
}

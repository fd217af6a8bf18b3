package com.callalin.core_ktx.core.networking

/**
 * How a Kotlin-layer request or response body is encrypted: NONE is plain, COMMON and PRIVATE use
 * NXCrypto's keys of the same types (PRIVATE is NXToyCryptoType.NPSN).
 */
enum class NXPCryptoType {
    NONE, COMMON, PRIVATE
}

package com.callalin.core_ktx.core

/**
 * Error codes of the Kotlin networking layer (NXPError.errorCode). They share the SDK block of
 * NXToyErrorCode: NETWORK_UNAVAILABLE has the same number there.
 */
enum class NXPErrorCode(val code: Int) {
    SUCCESS(0),
    NETWORK_UNAVAILABLE(91002),
    NETWORK_TIMEOUT(91003),
    NETWORK_CONNECTION_LOST(91004),
    UNKNOWN_ERROR(91005),
    PARSE_ERR1(91006),
    NEED_ADDITIONAL_ACTION(91007),
    TOYSERVER_INTERNAL_SERVER_ERROR(91008),
    INVALID_ARGS(91009),
}

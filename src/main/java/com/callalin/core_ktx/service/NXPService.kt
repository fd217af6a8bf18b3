package com.callalin.core_ktx.service

import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment

/**
 * The service flags for Kotlin callers: the facade that entered the toy server last answers
 * ([service]), or none yet (UNKNOWN, off).
 */
object NXPService {
    @JvmStatic
    var service: INXPService? = null

    fun getAuthenticationEnvironment(): NXPAuthenticationEnvironment =
        service?.getAuthenticationEnvironment() ?: NXPAuthenticationEnvironment.UNKNOWN

    fun useNexonOTP(): Boolean = service?.useNexonOTP() ?: false
}

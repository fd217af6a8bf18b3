package com.callalin.core_ktx.service

import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment

/**
 * The service facade's flags, as the legacy NXPService and NUIService both give them.
 */
interface INXPService {
    fun useNexonOTP(): Boolean
    fun useArena2FA(): Boolean
    fun useKrpcSimpleSignUp(): Boolean
    fun useArenaSimpleSignUp(): Boolean
    fun canDeleteKRPCAccount(): Boolean
    fun canDeleteGlobalAccount(): Boolean
    fun getAuthenticationEnvironment(): NXPAuthenticationEnvironment
    fun getAppAppAuthLoginIconUrl(): String
}

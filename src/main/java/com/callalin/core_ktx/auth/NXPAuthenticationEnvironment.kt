package com.callalin.core_ktx.auth

/**
 * Which account system the service signs in with, as its enterToy flags decide.
 */
enum class NXPAuthenticationEnvironment {
    UNKNOWN, GAMANIA, TPA, TOYNPSN, KRPC, JPPC, ARENA
}

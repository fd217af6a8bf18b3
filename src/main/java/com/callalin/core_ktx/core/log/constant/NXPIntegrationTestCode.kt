package com.callalin.core_ktx.core.log.constant

/**
 * Marks a log line that integration tests look for.
 */
enum class NXPIntegrationTestCode {
    ActivateNaverLogin, Logout, LogoutUser, ShowBasePlate
}

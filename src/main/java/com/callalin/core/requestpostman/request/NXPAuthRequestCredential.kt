package com.callalin.core.requestpostman.request

/**
 * The user id (guid) and NP token that a request is sent for.
 */
class NXPAuthRequestCredential(userId: String?, nptoken: String?) {
    val guid: String? = userId
    val token: String? = nptoken
}

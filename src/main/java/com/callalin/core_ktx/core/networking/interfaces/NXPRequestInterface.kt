package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.networking.NXPHttpMethod

/**
 * One HTTP request: baseUrl + path (with its path variables) + the query from requestValues for GET,
 * or requestValues as the JSON body (encrypted when the request is NXPEncryptable).
 */
interface NXPRequest {
    val baseUrl: String
    val path: String
    val pathVariable: List<Pair<String, String>>?
        get() = null
    val requestValues: Map<String, Any?>?
    val headers: Map<String, Any?>
        get() = emptyMap()
    val additionalHeaders: Map<String, Any?>?
        get() = null
    val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.POST
    val contentType: String
        get() = "application/json"
}

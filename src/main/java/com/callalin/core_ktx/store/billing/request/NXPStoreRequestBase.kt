/*
 * Sealed base for store billing requests implementing NXPRequest. It starts each request with an
 * empty, mutable header map and no request values. It takes its base URL from the application
 * config's Store server entry.
 */
package com.callalin.core_ktx.store.billing.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

sealed class NXPStoreRequestBase : NXPRequest
{
    private val X_TOY_TICKET_HEADER_FIELD_NAME = "X-Toy-Ticket"
    private val CHARSET_HEADER_FIELD_VALUE = "UTF-8"
    private val CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type"
    private val CONTENT_TYPE_HEADER_FIELD_VALUE = "application/x-www-form-urlencoded"
    private val TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone"

    override val headers: MutableMap<String, Any> = mutableMapOf()
    override var requestValues: Map<String, Any>? = null

    // The URL is resolved once, when each request instance is constructed. Later config changes do
    // not reach requests that already exist.
    override val baseUrl: String = NXPApplicationConfigManager.getInstance()
        .getServerURL(NXPApplicationConfigInterface.ServerType.Store)
}

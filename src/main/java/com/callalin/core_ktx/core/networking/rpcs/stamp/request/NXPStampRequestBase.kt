/*
 * Common base for stamp requests. It builds the ticket, time zone, device, SDK and app headers and
 * the store server URL once, when each request object is constructed. Values are read from the
 * preference controller at that moment, so later preference changes do not reach a request that
 * already exists.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.NXPDateUtil

/**
 * @brief 스탬프 요청 기본
 */
sealed class NXPStampRequestBase(val ticket: String) : NXPRequest {
    override val headers: Map<String, Any> = mutableMapOf<String, Any>(
        "x-toy-ticket" to ticket,
        "timezone" to NXPDateUtil.getCurrentTimeZoneOffset(),
        "sdkUUID" to NXToyCommonPreferenceController.getInstance().uuid,
        "sdkUUID2" to NXToyCommonPreferenceController.getInstance().uuid2,
        "sdkVer" to "1.6.24.1",
        "os" to NXToyCommonPreferenceController.getInstance().os,
        "appVersionNumber" to NXToyCommonPreferenceController.getInstance().appVersionCode,
        "adid" to NXToyCommonPreferenceController.getInstance().getAdvertisingId(),
    ).apply {
        // A null app set id is sent as an empty idfv header rather than being left out.
        put("idfv", NXPDevice.getAppSetId() ?: "")
    }
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance()
            .getServerURL(NXPApplicationConfigInterface.ServerType.Store)
}

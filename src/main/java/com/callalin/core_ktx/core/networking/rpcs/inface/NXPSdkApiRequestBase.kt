/*
 * Base for inface SDK API requests: each instance takes its base URL from the application config's
 * InfaceSdkApi server entry and sends no additional headers.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager

abstract class NXPSdkApiRequestBase : NXPInfaceRequestBase() {
    override val baseUrl: String = NXPApplicationConfigManager.getInstance()
        .getServerURL(NXPApplicationConfigInterface.ServerType.InfaceSdkApi)

    override val additionalHeaders: Map<String, Any> = emptyMap()
}

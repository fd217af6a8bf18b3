/*
 * Common parent for consent requests, adding nothing to NXPSdkApiRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPSdkApiRequestBase

abstract class NXPUserConsentRequestBase : NXPSdkApiRequestBase()

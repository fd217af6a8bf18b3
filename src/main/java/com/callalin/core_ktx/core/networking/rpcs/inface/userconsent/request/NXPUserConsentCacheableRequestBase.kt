package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request

import com.google.gson.reflect.TypeToken
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.utils.NXPByteUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.interfaces.NXPIOCacheable
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.toHexByteString
import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase
import com.callalin.core_ktx.core.networking.rpcs.isSuccess
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil

import java.util.HashMap
import java.util.LinkedHashMap

abstract class NXPUserConsentCacheableRequestBase constructor(
    val guid: String,
    private val placementCode: String
) : NXPUserConsentRequestBase(), NXPIOCacheable {
    /**
     * One preference entry per guid, holding a map keyed by placement code.
     */
    override val identifier: String = "UserConsent_${guid}"

    override fun saveCacheIfNeeded(nxpResponse: NXPResponse) {
        ToyLog.dd("### saveCacheIfNeeded()")
        val jsonResponse = NXPJsonUtil.fromJsonString(nxpResponse.toJsonString())

        // This cast throws if the response is not an NXPResponseBase.
        if(!(nxpResponse as NXPResponseBase).isSuccess) {
            ToyLog.dd("### Failed response is not cached")
            return
        }

        // Without both parts of the key, nothing is stored.
        if(guid.isEmpty() || placementCode.isEmpty()) {
            ToyLog.dd("### Invalid cache key information")
            return
        }

        // A missing agreement_status counts as 0, so only Agree and Disagree responses reach the
        // cache.
        val responseAgreementStatus: Int = jsonResponse?.get("agreement_status")?.asInt ?: 0
        if(responseAgreementStatus <= NXPUserConsentAgreementStatus.None.value) {
            ToyLog.dd("### agreement_status type '0' is not cached")
            return
        }

        // Read, modify, write: entries for other placement codes under this guid are kept, and
        // this one is replaced.
        val cache = makeCacheHashMap( preferenceController.getCachedResponse(identifier))
        cache[placementCode] = NXPJsonUtil.fromObject(
            nxpResponse.toJsonString(),
            NXPGetConsentPopupResponse::class.java
        )
        // The map is stored as a hex string of its JSON.
        preferenceController.setCachedResponse(
            identifier,
            cache.toHexByteString()
        )//JSON 형태를 String 으로 변경하여 캐싱

        ToyLog.dd("### saveCacheIfNeeded is completed")
    }

    override fun getCachedResponse(): NXPResponse? {
        ToyLog.dd("### getCachedResult()")
        if(guid.isEmpty() || placementCode.isEmpty()) {
            return null
        }

        // Null when no entry exists for this placement code.
        return makeCacheHashMap(preferenceController.getCachedResponse(identifier))[placementCode]
    }

    //JSON 형태의 String 으로 변경된 결과 데이ㅌ를 다시 HashMap 으로 변교나한다.
    private fun makeCacheHashMap(cachedValue: String): HashMap<String, NXPGetConsentPopupResponse> {

        // The parameterized type makes the values deserialize as NXPGetConsentPopupResponse
        // instead of generic maps.
        val type = TypeToken.getParameterized(HashMap::class.java, String::class.java, NXPGetConsentPopupResponse::class.java).type
        return NXPJsonUtil.fromObject<HashMap<String, NXPGetConsentPopupResponse>>(
            String(NXPByteUtil.hexStringToBytes(cachedValue)), type
        ) ?: LinkedHashMap()
    }

    /**
     * Drops the whole entry for this guid, every placement code included, and always returns true.
     */
    override fun removeCacheResponse(): Boolean {
        NXToyCommonPreferenceController.getInstance().removeCacheResponse(identifier)
        return true
    }
}

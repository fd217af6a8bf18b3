/*
 * Builds the shared headers, encryption key and base URL for every Bolt request type, reading the
 * session, preference, device and app-config singletons once at construction. The init block fills
 * the header map, including an encrypted npparams value made by npparams, then fixes cryptoKey and
 * baseUrl. Assigning npToken later re-encrypts npparams and swaps in a new header map, which is
 * how a refreshed token reaches a retry. Subclasses supply path, requestValues and cryptoType.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPDevice
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.networking.interfaces.NXPEncryptable
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.NXPByteUtil
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.Games
import java.util.Locale

/**
 * Being sealed, it can only be extended inside this module and package. Each instance reads the
 * session when it is created, so a request built without a valid session keeps the no-session
 * defaults.
 */
internal sealed class NXPBoltRequestBase : NXPRequest, NXPEncryptable {
    /**
     * A var so that the npToken setter can replace the whole map; after init it is swapped for a
     * new map rather than edited.
     */
    final override var headers: Map<String, Any?>

    final override val baseUrl: String

    override val pathVariable: List<Pair<String, String>>? = null

    override val additionalHeaders: Map<String, Any?> = mapOf()

    final override val cryptoKey: Any

    /** The user the request is sent for (the token refresh hands it on). */
    open val authRequestCredential: NXPAuthRequestCredential
        get() = NXToySessionManager.getInstance().authRequestCredential

    /** Settings handed on unchanged to the token request of a refresh. */
    open val requestConfiguration: Any? = null

    /** The NP token that npparams carries; a refreshed token replaces it for the retry. */
    var npToken: String = NXToySessionManager.getInstance().validSession?.nptoken ?: ""
        set(value) {
            field = value
            // Adding a pair whose key already exists gives a new map in which the old npparams
            // entry is replaced. npparams also re-reads the current preferences, so fields such as
            // adid are refreshed too. This runs only on assignments after construction, because
            // the property initializer does not call the setter.
            headers = headers + ("npparams" to npparams(value))
        }

    init {
        // header set
        val preferenceController = NXToyCommonPreferenceController.getInstance()
        // Without a valid session, npsn falls back to the string "0" and npparams carries an empty
        // npToken.
        val headerValues: MutableMap<String, Any?> = mutableMapOf(
            "npsn" to (NXToySessionManager.getInstance().validSession?.userId ?: "0"),
            "x-toy-service-id" to (NXPApplicationConfigManager.getInstance().serviceId),
            "acceptLanguage" to preferenceController.locale,
            "acceptCountry" to preferenceController.country,
            "initialCountry" to preferenceController.initialCountry,
            "deviceCountry" to Locale.getDefault().country,
            "uuid" to preferenceController.uuid,
            "uuid2" to preferenceController.uuid2,
            "charset" to "utf-8",
            "x-game-server-code" to (Games.getInstance().getGameServerCode() ?: ""),
            "npparams" to npparams(npToken)
        )

        // gaid is the HMAC-SHA256 of the advertising id, or empty when there is none
        val advertisingId: String = preferenceController.advertisingId
        headerValues["gaid"] = if (advertisingId.isNotEmpty()) {
            try {
                NXCrypto.encodeHmacSha256ToHexString(
                    "HMAC_KEY_PLACEHOLDER",
                    advertisingId
                )
            } catch (e: Exception) {
                // Any exception from the hash is logged and turns into an empty gaid, so building
                // the request carries on.
                ToyLog.e("Catch exception. message is ${e.message}")
                e.printStackTrace()
                ""
            }
        } else {
            ""
        }

        // The scope is sent in its string form through the template, while appset-id is put in as
        // returned.
        headerValues["appset-scope"] = "${NXPDevice.getInstance().appSetIdScope}"
        headerValues["appset-id"] = NXPDevice.getInstance().appSetId

        // Assigned only after the gaid and appset entries are added, so headers holds the full set
        // once init ends.
        headers = headerValues

        // The same key as npparams: the user id as a Long, or 0L without a session.
        cryptoKey = NXToySessionManager.getInstance().validSession?.userId?.toLong() ?: 0L

        // A val, so it is resolved once per instance when the request is built.
        baseUrl = NXPApplicationConfigManager.getInstance()
            .getServerURL(NXPApplicationConfigInterface.ServerType.Bolt)
    }

    /**
     * Serialises the client info map to JSON, encrypts the bytes with the COMMON crypto type keyed
     * by the user id, and hex-encodes the result. If the hex conversion yields null, the header
     * becomes an empty string. For example, with no session the key is 0 and npToken is "".
     */
    private fun npparams(npToken: String): String {
        val preferenceController = NXToyCommonPreferenceController.getInstance()
        return (NXCrypto().run {
                NXPByteUtil.bytesToHexString(
                    encrypt(
                        NXPJsonUtil.toJsonString(
                            mapOf(
                                "sdkVer" to "1.5.82",
                                "os" to preferenceController.os,
                                "svcID" to NXPApplicationConfigManager.getInstance().serviceId,
                                "npToken" to npToken,
                                "appVersionNumber" to preferenceController.appVersionCode,
                                "appId" to preferenceController.appId,
                                "timeZone" to NXPDateUtil.currentTimeZoneOffset,
                                "adid" to preferenceController.advertisingId,
                                "mnc" to preferenceController.mnc,
                                "mcc" to preferenceController.mcc,
                                "model" to preferenceController.deviceModel,
                                "carrierName" to preferenceController.carrierName,
                                "mk" to NXPApplicationConfigManager.getInstance().storeType
                            )
                        )!!.toByteArray(),
                        NXToyCryptoType.COMMON,
                        NXToySessionManager.getInstance().validSession?.userId?.toLong() ?: 0
                    )
                )
        } ?: "")
    }
}

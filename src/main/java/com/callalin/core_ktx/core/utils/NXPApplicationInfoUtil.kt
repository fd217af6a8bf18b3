/*
 * Reads the app's manifest meta-data Bundle into typed settings, most of them resting on the
 * service key. Extension getters on Bundle return each entry or a default when it is absent. The
 * service, client and game ids are cut out of the dot-separated service key by
 * NXPApplicationInfoUtil, which checks the key's shape. A malformed required value throws
 * IllegalArgumentException, while a missing optional id is logged through ToyLog and comes back as
 * an empty string.
 */
package com.callalin.core_ktx.core.utils

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.callalin.core_ktx.core.log.ToyLog

object NXPApplicationInfoUtil {
    /**
     * Positions of each field in the dot-separated service key: in "10.ab.cd.42" the service id is
     * 10, the client id is ab, the game id is cd and the analytics id is 42.
     */
    const val INDEX_OF_SERVICE_ID: Int = 0
    const val INDEX_OF_CLIENT_ID: Int = 1
    const val INDEX_OF_GAME_ID: Int = 2
    const val INDEX_OF_ANALYTICS_SERVICE_ID: Int = 3

    /**
     * Splits on literal dots and drops trailing empty pieces, so "10.ab.cd." still yields three
     * pieces. A key with fewer than three pieces throws IllegalArgumentException, and so does an
     * empty piece at the index, such as the middle of "10..cd". Index 3 is in range only when the
     * key has a fourth piece.
     */
    fun getValueOfServiceKeyAtIndex(manifestServiceKey: String, index: Int): String {
        val pieces = manifestServiceKey.split(".").dropLastWhile { it.isEmpty() }
            .toTypedArray()
        require(!(pieces.size < 3)) { "Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy" }
        require(!(pieces[index].length <= 0)) { "Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy" }
        return pieces[index]
    }

    /**
     * Fallback used when the meta-data is missing, zero or negative.
     */
    private const val DEFAULT_IN_APP_CHANGE_ACCOUNT_COUNT = 3

    /**
     * How many signed-in accounts the in-app account switcher may keep: the manifest's int
     * meta-data "InAppChangeAccountCount", 3 when it is absent.
     */
    fun getInAppChangeAccountCount(context: Context): Int =
        NXPApplicationUtil.getAppMetaDataTypeInteger(context, "InAppChangeAccountCount")
            .takeIf { it > 0 } ?: DEFAULT_IN_APP_CHANGE_ACCOUNT_COUNT
}

/**
 * Empty string when absent; the id getters below treat an empty value as having no service key.
 */
val Bundle.serviceKey: String
    get() {
        return getString("com.callalin.platform.ServiceKey", "")
    }

/**
 * Prefers the first piece of the service key. Only when the key is missing does it fall back to
 * the older NPAServiceID entry, and with neither present it throws.
 */
val Bundle.serviceID: String
    get() {
        val serviceKey = serviceKey
        val deprecatedServiceID: String = getString("NPAServiceID", "")

        return if (serviceKey.isEmpty() && deprecatedServiceID.isEmpty()) {
            throw IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' or 'NPAServiceID' meta-data in AndroidManifest.xml. com.callalin.platform.ServiceKey format ex) 2003.NDg1MaY5dDUz.toy , NPAServiceID format ex) NPA_1003")
        } else if (serviceKey.isEmpty()) {
            // Removes every "NPA_" occurrence, so "NPA_7" becomes "7".
            deprecatedServiceID.replace("NPA_", "")
        } else {
            NXPApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, NXPApplicationInfoUtil.INDEX_OF_SERVICE_ID)
        }
    }

/**
 * Unlike serviceID, a missing key is accepted and yields an empty string. A key that is present
 * but malformed still throws from getValueOfServiceKeyAtIndex.
 */
val Bundle.clientID: String
    get() {
        var result: String = serviceKey
        if (result.isEmpty()) {
            ToyLog.d(message = "ClientID of ServiceKey not included")
        } else {
            result = NXPApplicationInfoUtil.getValueOfServiceKeyAtIndex(result, NXPApplicationInfoUtil.INDEX_OF_CLIENT_ID)
        }
        return result
    }

/**
 * Follows the same rules as clientID but takes the third piece.
 */
val Bundle.gameID: String
        get() {
            var result: String = serviceKey
            if (result.isEmpty()) {
                ToyLog.d(message = "GameID of ServiceKey not included")
            } else {
                result = NXPApplicationInfoUtil.getValueOfServiceKeyAtIndex(result, NXPApplicationInfoUtil.INDEX_OF_GAME_ID)
            }
            return result
        }

/**
 * Looks for the analytics id in its own meta-data entry first, then in the fourth piece of the
 * service key. Every failure is logged and returns an empty string instead of throwing.
 */
val Bundle.analyticsServiceID: String
    get() {
        // Null when the entry is absent or is not stored as a String.
        var result: String? = getString("com.callalin.platform.AnalyticsServiceID")

        // The literal text "null" counts as deliberately unset and returns at once, without
        // consulting the service key.
        if ("null" == result) {
            ToyLog.d(message = "Meta-data 'com.callalin.platform.AnalyticsServiceID' is not included in AndroidManifest.xml")
            return ""
        }

        if (result.isNullOrEmpty()) {
            val serviceKey = serviceKey

            if (serviceKey.isEmpty()) {
                ToyLog.d(message = "ServiceKey not included")
                return ""
            }

            // ServiceKey에서 마침표(.) 기준으로 분리
            val terms = serviceKey.split("\\.".toRegex())
            // Analytics ID는 네번째 항목
            val lastNonEmptyIndex = terms.indexOfLast { it.isNotEmpty() }
            // Trailing empty terms are dropped, so "10.ab.cd.42." counts four terms while
            // "10.ab.cd." counts three and is rejected below.
            val nonEmptyTerms = if (lastNonEmptyIndex >= 0) terms.take(lastNonEmptyIndex + 1) else emptyList()
            val serviceKeyTerms = nonEmptyTerms.toTypedArray()

            if (serviceKeyTerms.size < 4) {
                ToyLog.d(message = "AnalyticsID not included in ServiceKey.")
                return ""
            }

            result = serviceKeyTerms[NXPApplicationInfoUtil.INDEX_OF_ANALYTICS_SERVICE_ID]

            if (result.isEmpty()) {
                ToyLog.d(message = "AnalyticsID not included in ServiceKey.")
                return ""
            } else if (!TextUtils.isDigitsOnly(result)) {
                ToyLog.d(message = "AnalyticsID is not numeric")
                return ""
            }
        }

        if (result.isNullOrEmpty()) {
            ToyLog.d(message = "Meta-data 'com.callalin.platform.AnalyticsServiceID' is empty.")

            return ""
        }

        return result
    }

val Bundle.analyticsRegionHost: String
    get() {
        return getString("com.callalin.platform.AnalyticsRegionHost", "")
    }

/**
 * Each log-field filter getter reads the int resource id of a string array. Bundle.getInt yields 0
 * when the entry is absent, and 0 maps to null without any resource lookup.
 */
fun Bundle.getNxLogFieldFilterTypeExclude(context: Context): Array<String>? {
    val resId = getInt("NxLogFieldFilterTypeExclude")
    return if (resId == 0) null else context.resources.getStringArray(resId)
}

fun Bundle.getNxLogFieldFilterTypeHashing(context: Context): Array<String>? {
    val resId = getInt("NxLogFieldFilterTypeHashing")
    return if (resId == 0) null else context.resources.getStringArray(resId)
}

fun Bundle.getNxLogFieldFilterTypeMasking(context: Context): Array<String>? {
    val resId = getInt("NxLogFieldFilterTypeMasking")
    return if (resId == 0) null else context.resources.getStringArray(resId)
}

/**
 * Only the exact, case-sensitive text "enable" turns this on; any other value, or no value, gives
 * false.
 */
fun Bundle.canSnsConnectWithGuest(): Boolean {
    val enable: String = getString("snsConnectWithGuest", "")
    return "enable" == enable
}

/**
 * Defaults to 2. A numeric manifest value arrives as an Int and is used as it is. A String must be
 * all digits or this throws, and a value of any other type keeps the default.
 */
val Bundle.pushVersion: Int
    get() {
        var pushVersion = 2
        val pushVersionValue = get("com.callalin.platform.push.version")
        if (pushVersionValue != null) {
            if (pushVersionValue is String) {
                if (!TextUtils.isDigitsOnly(pushVersionValue)) {
                    throw IllegalArgumentException("Check the 'com.callalin.platform.push.version' meta-data in AndroidManifest.xml. Value must be Number format. ex) 1 or 2")
                } else {
                    pushVersion = pushVersionValue.toInt()
                }
            } else if (pushVersionValue is Int) {
                pushVersion = pushVersionValue
            }
        }
        return pushVersion
    }

val Bundle.guestLoginAlertEnabled: Boolean
    get() {
        return getBoolean("NPAccountGuestLoginAlert", false)
    }

val Bundle.isChangeUserDataAlertSkip: Boolean
    get() {
        return getBoolean("changeUserDataAlertSkip", false)
    }

val Bundle.googleWebClientId: String
    get() {
        return getString("com.google.oauth.server_web_client_id", "")
    }

val Bundle.googleClientId: String
    get() {
        return getString("GOOGLE_OAUTH_CLIENT_ID", "")
    }

val Bundle.googleRedirectUrl: String
    get() {
        return getString("GOOGLE_OAUTH_REDIRECT_URL", "")
    }

val Bundle.googleGameAppId: String
    get() {
        return getString("com.google.android.gms.games.APP_ID", "")
    }

val Bundle.nexonSessionConnect: Boolean
    get() {
        return getBoolean("NexonSessionConnect", false)
    }

val Bundle.nexonAccountWithdrawalEnabled: Boolean
    get() {
        // Defaults to true, unlike the other flags here, so withdrawal stays enabled unless the
        // manifest turns it off.
        return getBoolean("DeleteNexonAccountEnabled", true)
    }

val Bundle.amazonApiKey: String
    get() {
        return getString("AmazonAPIKey", "")
    }

val Bundle.amazonClientId: String
    get() {
        return getString("AmazonClientId", "")
    }

val Bundle.amazonGameId: String
    get() {
        return getString("AmazonGameId", "")
    }

val Bundle.lineLoginChannelId: String
    get() {
        return getString("LINE_LOGIN_CHANNEL_ID", "")
    }

@get:Deprecated("Deprecated in Java")
val Bundle.isCrashlyticsEnabled: Boolean
    get() {
        return getBoolean("enableFirebaseCrashlytics", false)
    }

val Bundle.isFirebaseEnabled: Boolean
    get() {
        return getBoolean("enableFirebase", false)
    }

val Bundle.storeType: String
    get() {
        return getString("com.callalin.platform.store.type", "")
    }

val Bundle.notificationIconResource: Int
    get() {
        return getInt("com.callalin.nxgcmnoti.icon", 0)
    }

val Bundle.notificationColor: Int
    get() {
        return getInt("com.callalin.nxgcmnoti.color", 0)
    }

val Bundle.notificationGroupSummary: String
    get() {
        return getString("com.callalin.nxgcmnoti.summary", "")
    }

val Bundle.logoutPopupEnabled: Boolean
    get() {
        return getBoolean("EnableLogoutPopup", false)
    }

val Bundle.loginHistoryButtonRightAlignEnabled: Boolean
    get() {
        return getBoolean("DisplayLoginHistoryButtonOnRight", false)
    }

val Bundle.nexonEventKeysDebugMode: Boolean
    get() {
        return getBoolean("NexonEventKeysDebugMode", false)
    }

val Bundle.webViewTimerEnabled: Boolean
    get() {
        return getBoolean("WebViewTimerEnabled", false)
    }

/**
 * Falls back to "live" rather than to an empty string when absent.
 */
val Bundle.plexIndexPatternKey: String
    get() {
        return getString("plexIndexPatternKey", "live")
    }

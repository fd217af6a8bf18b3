/*
 * Opens the community screen for the signed-in user and fetches the count of new alarm records.
 * Both go through request postman calls, and both first check for a valid session. showCommunity
 * builds a request from the meta and caches the answered community id per country. It then hands a
 * TYPE4 home to the SDK's community manager, or shows NUICommunityDialog, adding maintenance text
 * when the server reports maintenance. getCommunityAlarmInfo uses the cached id when present;
 * otherwise it first asks for the service's community and then requests that community's
 * new-record count.
 */
package com.callalin.platform.ui.community

import android.app.Activity
import android.content.Context
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.request.NXToyCommunityRequest
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXDateUtil
import com.callalin.core.util.NXJsonUtil
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.utils.NXPActivityUtil
import com.callalin.core_ktx.core.utils.NXPCharUtil
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.util.NUILocaleManager
import com.google.gson.Gson
import kr.co.callalin.npaccount.board.NXPCommunityManager
import kr.co.callalin.npaccount.board.request.NXToyBoaraGetNewRecordNumRequest
import kr.co.callalin.npaccount.board.request.NXToyGetCommunityInfoRequest
import kr.co.callalin.npaccount.board.request.NXToyGetCommunityRequest
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome

/**
 * The community of the platform UI: shows the community (the service's, or the one of a board or thread
 * meta) and counts its new alarm records, through the community server.
 */
object NUICommunity {
    /** The community id last answered per country. */
    private val communityIds = mutableMapOf<String, Long>()

    fun showCommunity(
        activity: Activity,
        meta: Map<String, String>,
        onBannerClick: (String) -> Unit,
        onClose: (screenName: String, requestTag: Int) -> Unit,
        onError: (NXPError) -> Unit,
    ) {
        // Without a session of a valid login type nothing is requested, and onError gets an
        // auth-not-valid error with localised text.
        if (!hasValidSession()) {
            onError(NXPError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, NUILocaleManager.getString(activity, R.string.npres_get_userinfo_fail)))
            return
        }
        val country = NUILocaleManager.getCountry().countryCode
        val lastAccessCommunityId = NXToyCommonPreferenceController.getInstance().lastAccessCommunityId
        // A non-empty meta with neither a threadId nor a boardId yields no request, which is
        // reported as an invalid parameter.
        val request = createRequest(meta, country, lastAccessCommunityId)
            ?: return onError(NXPError(NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.code, "invalid parameter"))
        NXToyRequestPostman.getInstance().postRequest(request) { toyResult ->
            val result = toyResult as NXToyGetCommunityResult
            // Maintenance is not treated as an error. The screen still opens, with the maintenance
            // text in place of the pages when that text can be built.
            val maintenance = result.errorCode == NXToyErrorCode.COMMUNITY_MAINTENANCE.code
            if (!maintenance && result.errorCode != NXToyErrorCode.SUCCESS.code) {
                onError(NXPError(result.errorCode, result.errorText, result.errorDetail))
                return@postRequest
            }
            // The id is cached before the home type is checked, so a later alarm count for this
            // country skips the community request.
            communityIds[country] = result.communityId
            if (result.communityHome?.communityHomeType == NXToyCommunityHome.NXToyCommunityHomeType.TYPE4.name) {
                // The native TYPE4 home, with its region change, is the SDK's community dialog's.
                NXPCommunityManager.getInstance().showCommunity(activity, meta, result, country, lastAccessCommunityId, { onBannerClick(it) },
                    { onClose(it.screenName, it.requestTag) }, { onError(NXPError(it.errorCode, it.errorText, it.errorDetail)) })
                return@postRequest
            }
            // The reply can arrive after the activity stopped running or after a dialog with the
            // same tag was already shown. In either case nothing more is shown.
            if (NXPActivityUtil.isNotRunningActivity(activity) ||
                activity.fragmentManager.findFragmentByTag(NUICommunityDialog.TAG) != null
            ) return@postRequest
            val gson = Gson()
            // A JSON round trip copies the result's fields into NUICommunityInfo by matching field
            // names.
            val info = gson.fromJson(gson.toJson(result), NUICommunityInfo::class.java)
            val maintenanceText = if (maintenance) maintenanceText(result.errorDetail) else null
            NUICommunityDialog.newInstance(info, maintenanceText, onBannerClick, onClose)
                .show(activity.fragmentManager, NUICommunityDialog.TAG)
        }
    }

    fun getCommunityAlarmInfo(context: Context, callback: (newRecordNum: Int, error: NXPError?) -> Unit) {
        if (!hasValidSession()) {
            val text = NUILocaleManager.getString(context, R.string.npres_get_userinfo_fail)
            return callback(0, NXPError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, text, text))
        }
        val country = NUILocaleManager.getCountry().countryCode
        val lastAccessId = NXToyCommonPreferenceController.getInstance().lastAccessCommunityId
        // Zero means that no id has been cached for this country yet.
        val cachedId = communityIds[country] ?: 0
        // The stored last-access id wins over the cached one. For example, cached 42 with stored 7
        // asks for community 7, and with stored 0 it asks for 42.
        if (cachedId > 0) return requestNewRecordNum(if (lastAccessId != 0L) lastAccessId else cachedId, callback)
        // Empty meta asks for the service's own community, with a last-access id of 0.
        NXToyRequestPostman.getInstance().postRequest(createRequest(emptyMap(), country, 0)) { toyResult ->
            val result = toyResult as NXToyGetCommunityResult
            // Only positive codes are treated as errors here. Codes below 100 are shifted by
            // COMMUNITY_NOT_AVAILABLE's code, so 5 becomes 5 plus that code, while 100 and above
            // pass unchanged.
            if (result.errorCode > 0) {
                val code = if (result.errorCode < 100) result.errorCode + NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.code else result.errorCode
                return@postRequest callback(0, NXPError(code, result.errorText, result.errorDetail))
            }
            communityIds[country] = result.communityId
            requestNewRecordNum(result.communityId, callback)
        }
    }

    private fun requestNewRecordNum(communityId: Long, callback: (newRecordNum: Int, error: NXPError?) -> Unit) {
        // The sender id is the configured prefix followed by the community id, so prefix P and id
        // 42 give P42.
        val senderId = NXPApplicationConfigManager.getInstance().boaraSenderIdPrefix + communityId
        NXToyRequestPostman.getInstance().postRequest(NXToyBoaraGetNewRecordNumRequest(senderId)) { toyResult ->
            val result = toyResult as NXPCommunityAlarmInfoResult
            if (result.errorCode == NXToyErrorCode.SUCCESS.code) return@postRequest callback(result.result.newRecordNum, null)
            // Network error codes pass through unchanged. The server's listed codes map to their
            // BOARA codes, and any other code becomes BOARA_UNKNOWN.
            val code = if (NXPNetworkUtil.isNetworkError(result.errorCode)) result.errorCode else when (result.errorCode) {
                -1 -> NXToyErrorCode.BOARA_FAILED.code
                -4 -> NXToyErrorCode.BOARA_INVALID_PARAMETER.code
                -3 -> NXToyErrorCode.BOARA_INVALID_AUTHORIZATION.code
                60002 -> NXToyErrorCode.BOARA_NOT_FOUND_SENDER.code
                60001 -> NXToyErrorCode.BOARA_NOT_FOUND_RECORD.code
                else -> NXToyErrorCode.BOARA_UNKNOWN.code
            }
            // Every failure reports a count of 0 together with the error.
            callback(0, NXPError(code, result.errorText, result.errorDetail))
        }
    }

    private fun hasValidSession(): Boolean {
        val session = NXToySessionManager.getInstance().session
        // A missing session, or one whose type is not a valid login type, counts as signed out.
        return session != null && NXToyLoginType.isValidLoginType(session.type)
    }

    /** Null or empty meta: the service's community; else the thread's, or the board's; neither gives null. */
    private fun createRequest(meta: Map<String, String>?, country: String, lastAccessCommunityId: Long): NXToyCommunityRequest? {
        if (meta.isNullOrEmpty()) {
            return NXToyGetCommunityRequest(NXToyCommonPreferenceController.getInstance().serviceClientId, country, lastAccessCommunityId)
        }
        // A non-empty threadId takes precedence over boardId, and empty values count as absent.
        meta["threadId"]?.takeIf { it.isNotEmpty() }?.let { return NXToyGetCommunityInfoRequest("thread", it, country, lastAccessCommunityId) }
        meta["boardId"]?.takeIf { it.isNotEmpty() }?.let { return NXToyGetCommunityInfoRequest("board", it, country, lastAccessCommunityId) }
        return null
    }

    /** "[KST] start - end", then PST (KST - 17 h) and EST (KST - 14 h), a blank line and the unescaped content. */
    private fun maintenanceText(errorDetail: String?): String? {
        // Unparsable detail, or detail missing any of the three fields, gives null, so no
        // maintenance text is passed to the dialog.
        val detail = NXJsonUtil.fromJsonString(errorDetail) ?: return null
        if (!detail.has("startDate") || !detail.has("endDate") || !detail.has("content")) return null
        val start = detail.get("startDate").asString
        val end = detail.get("endDate").asString
        // Each line shifts both times by its zone's hours. For example, a start of 10:00 KST shows
        // as 17:00 of the previous day for PST and 20:00 of the previous day for EST.
        val zones = listOf("KST" to 0, "PST" to -17, "EST" to -14).joinToString("\n") { (zone, hours) ->
            "[$zone] ${NXDateUtil.changeHour(start, "yyyy.MM.dd HH:mm", hours)} - ${NXDateUtil.changeHour(end, "yyyy.MM.dd HH:mm", hours)}"
        }
        // The content is unescaped character by character before it is appended after the blank
        // line.
        return zones + "\n\n" + String(NXPCharUtil.unescape(detail.get("content").asString.toCharArray()))
    }
}

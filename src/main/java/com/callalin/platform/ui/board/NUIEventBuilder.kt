/*
 * Opens the event builder web popup after a chain of checks: a valid session, usable parameters,
 * network availability, and no do-not-show-today mark for the placement on the current UTC date.
 * Each failed check reports through the optional listener with a null meta URL and payload and op
 * code 0, then returns without showing anything. When every check passes, the page URL is built
 * from server config and the info object, and NUIEventBuilderDialog is shown with a callback that
 * forwards its result. A session observer registered once in the companion clears the stored
 * do-not-show-today map when the session goes away.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXDateUtil
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Promotion
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager
import java.net.URLDecoder

/**
 * 사용자에게 이벤트 빌더 웹 이벤트 팝업을 보여주는 기능을 제공합니다.
 */
class NUIEventBuilder {

    companion object {

        /**
         * Show the Event Builder.
         *
         * @param activity the activity for showing Event Builder.
         * @param eventBuilderInfo the information object needed to configure show Event Builder.
         * @param listener Callback to be invoked when Event Builder is closed or error occurred. (errorCode, errorMessage, metaUrl, payload, opCode)
         */
        fun showEventBuilder(
            activity: Activity,
            eventBuilderInfo: INUIEventBuilderInfo,
            listener: ((
                errorCode: Int?,
                errorMessage: String?,
                metaUrl: String?,
                payload: String?,
                opCode: Int?,
            ) -> Unit)? = null,
        ) {
            // With no valid session the listener gets the auth-not-valid code and the localized
            // get-userinfo-fail message.
            val nxToySession = NXToySessionManager.getInstance().validSession
                ?: run {
                    ToyLog.e(Promotion.EventBuilder, "[EventBuilder] showEventBuilder failed: no valid session")

                    listener?.invoke(
                        NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                        NUILocaleManager.localizedContext(activity).getString(R.string.npres_get_userinfo_fail),
                        null,
                        null,
                        0,
                    )
                    return
                }

            // The project id must parse as an integer of zero or more: "12" passes, while null,
            // "abc" or "-3" fall back to or stay below 0 and fail. The placement slug must be
            // non-null and non-empty.
            if ((eventBuilderInfo.projectId?.toIntOrNull() ?: -1) < 0 || eventBuilderInfo.placementSlug.isNullOrEmpty()) {
                ToyLog.e(Promotion.EventBuilder, "[EventBuilder] showEventBuilder failed: invalid parameters")

                val errorCode = EventBuilderErrorCode.EMPTY_PARAMETERS

                listener?.invoke(
                    errorCode.code,
                    with(EventBuilderErrorCode) { errorCode.errorMessage(activity) },
                    null,
                    null,
                    0,
                )
                return
            }

            // The network message is looked up by the device locale code, not through
            // NUILocaleManager.
            if (!NXPDevice.isAvailableNetwork(activity)) {
                listener?.invoke(
                    NXToyErrorCode.NETWORK_UNAVAILABLE.code,
                    NXPNetworkUtil.getLocaleText(NXPDevice.getLocale().localeCode, NXPNetworkUtil.ResourceId.check_network),
                    null, null, 0,
                )
                return
            }

            // today is an eight-character yyyyMMdd string in UTC; the preference map stores, per
            // placement slug, the date string on which it was suppressed, and a slug with no entry
            // is shown.
            val today = NXDateUtil.getCurrentTimeWithTimeZoneFormat("yyyyMMdd", "UTC")
            val doNotShowTodayPlacementSlug = NXToyCommonPreferenceController.getInstance().eventBuilderDoNotShowToday[eventBuilderInfo.placementSlug] ?: ""

            // Because both sides are UTC dates, the suppression ends at UTC midnight rather than
            // local midnight.
            if (today.equals(other = doNotShowTodayPlacementSlug, ignoreCase = true)) {
                val errorCode = EventBuilderErrorCode.DO_NOT_SHOW_TODAY

                listener?.invoke(
                    errorCode.code,
                    with(EventBuilderErrorCode) { errorCode.errorMessage(activity) },
                    null,
                    null,
                    0,
                )
                return
            }

            // The dialog's error code is converted with toInt() before reaching the listener; the
            // dialog is added to the activity's platform fragment manager under the tag
            // EventBuilder.
            NUIEventBuilderDialog
                .newInstance(activity, eventBuilderInfo, getEventBuilderUrl(eventBuilderInfo))
                { errorCode, errorMessage, metaUrl, payload, opCode ->
                    listener?.invoke(errorCode.toInt(), errorMessage, metaUrl, payload, opCode)
                }
                .show(activity.fragmentManager, "EventBuilder")
        }

        /**
         * For server S, project 12, service X, a pre environment, slug main and region kr this
         * yields S/12/X-pre/main?serverRegion="kr", with the region wrapped in literal double
         * quotes.
         */
        private fun getEventBuilderUrl(eventBuilderInfo: INUIEventBuilderInfo): String {
            val serverUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.EventBuilder)
            val builder = StringBuilder().apply {
                append(serverUrl)
                    .append('/').append(eventBuilderInfo.projectId)
                    .append('/').append(NXPApplicationConfigManager.getInstance().serviceId)
                if (eventBuilderInfo.isPreEnvironment) {
                    append("-pre")
                }
                append('/').append(eventBuilderInfo.placementSlug)
                append("?serverRegion=\"").append(eventBuilderInfo.serverRegion).append('\"')
            }
            // The assembled string is URL-decoded as UTF-8, so any percent-escapes in its parts
            // become raw characters and '+' becomes a space.
            return URLDecoder.decode(builder.toString(), "UTF-8")
        }

        /**
         * Runs once when the companion is initialized, so the observer is registered a single time
         * for the process.
         */
        init {
            NXToySessionManager.getInstance().addToySessionObserver(object : NXPToySessionObserver {
                override fun onChange(session: NXToySession?) {
                    // Only a null session resets the map to an empty JSON object; a non-null
                    // session leaves stored marks untouched.
                    session ?: return let {
                        // 세션이 삭제된 경우, do not show today 에 대한 정보를 clear 한다.
                        NXToyCommonPreferenceController.getInstance()
                            .setEventBuilderDoNotShowToday("{}")
                    }
                }

                // Session updates are only logged; stored marks survive them.
                override fun onUpdate(session: NXToySession) {
                    ToyLog.dd("NUIEventBuilder NXPToySessionObserver onUpdate called - no action defined")
                }
            })
        }

    }

}

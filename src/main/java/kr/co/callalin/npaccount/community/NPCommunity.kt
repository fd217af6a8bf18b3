/*
 * Bridges NUICommunity's function callbacks to this module's listener interfaces. The public calls
 * first store the caller's listeners in companion fields shared by every caller, then hand fixed
 * lambdas to NUICommunity. When NUICommunity calls back, those lambdas read whichever listeners
 * are stored at that time and wrap the raw values in result objects. Failures from showCommunity
 * are turned into an NXToyResult with a client-side error code and a localized text.
 */
package kr.co.callalin.npaccount.community

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.NUICommunity
import com.callalin.platform.ui.util.NUILocaleManager

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult
import kr.co.callalin.npaccount.listener.NPBannerClickListener
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener
import kr.co.callalin.toy.listener.NPListener

class NPCommunity {

    companion object {
        /**
         * These are process-wide, so each showCommunity call replaces the listeners of any earlier
         * call. A null listener makes its callback do nothing.
         */
        private var failedListener: NPListener? = null
        private var bannerClickListener: NPBannerClickListener? = null
        private var closeListener: NPCloseListener? = null
        /**
         * Only alarmInfoCallback reads this, and getCommunityAlarmInfo assigns it before starting
         * the request.
         */
        private lateinit var alarmInfoListener: NXPCommunityAlarmInfoListener

        private val bannerClickCallback: (data: String) -> Unit = { data ->
            bannerClickListener?.onClickBanner(data)
        }

        private val closeCallback: (screenName: String, requestTag: Int) -> Unit = { screenName, requestTag ->
            closeListener?.onClose(NXToyCloseResult().apply {
                this.screenName = screenName
                this.requestTag = requestTag
            })
        }

        /**
         * On error, the result takes the error's code, text and detail. Otherwise a default result
         * is kept and only newRecordNum is filled in.
         */
        private val alarmInfoCallback: (newRecordNum: Int, error: NXPError?) -> Unit = { newRecordNum, error ->
            var result = NXPCommunityAlarmInfoResult()
            if (error != null) {
                result = NXPCommunityAlarmInfoResult(error.errorCode, error.errorText, error.errorDetail)
            } else {
                result.result.newRecordNum = newRecordNum
            }

            alarmInfoListener.onResult(result)
        }

        /**
         * Returns a new lambda that holds on to the given context, so the failure text can be
         * localized later. The request tag marks the failure as coming from ShowCommunity.
         */
        private fun failedCallback(context: Context): (error: NXPError) -> Unit = { error ->
            failedListener?.let { listener ->
                val toyError = NXToyResult().apply {
                    errorCode = convertForClientErrorCode(error)
                    errorText = getErrorText(context, error)
                    errorDetail = error.errorDetail ?: ""
                    requestTag = NXToyRequestTag.ShowCommunity.value
                }
                listener.onResult(toyError)
            }
        }

        /**
         * Codes below 100 are shifted into the community range. For example, 5 becomes
         * COMMUNITY_NOT_AVAILABLE.code + 5, while 100 and above pass through unchanged.
         */
        private fun convertForClientErrorCode(error: NXPError): Int {
            return if (error.errorCode < 100) {
                NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.code + error.errorCode
            } else {
                error.errorCode
            }
        }

        /**
         * Only TOYSERVER_AUTH_NOT_VALID gets the localized user-info failure string. Every other
         * code keeps the platform's own text.
         */
        private fun getErrorText(context: Context, error: NXPError): String {
            return if (error.errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code) {
                // 현재 로케일에 대응하는 문구를 직접 반환
                NUILocaleManager.getString(context, R.string.npres_get_userinfo_fail)
            } else {
                error.errorText.toString()
            }
        }

        @SuppressLint("StringFormatInvalid")
        fun showCommunity(activity: Activity, bannerClickListener: NPBannerClickListener?, closeListener: NPCloseListener?, failedListener: NPListener?) {
            // Delegates with an empty meta map.
            this.showCommunity(activity, emptyMap(), bannerClickListener, closeListener, failedListener)
        }

        @SuppressLint("StringFormatInvalid")
        fun showCommunity(activity: Activity, meta: Map<String, String>, bannerClickListener: NPBannerClickListener?, closeListener: NPCloseListener?, failedListener: NPListener?) {
            // Stored before NUICommunity is called, because the callbacks read these fields rather
            // than the parameters.
            this.bannerClickListener = bannerClickListener
            this.closeListener = closeListener
            this.failedListener = failedListener

            // The application context outlives the activity, so the failure lambda does not keep
            // the activity alive.
            NUICommunity.showCommunity(activity, meta, bannerClickCallback, closeCallback, failedCallback(activity.applicationContext))
        }

        fun getCommunityAlarmInfo(activity: Activity, listener: NXPCommunityAlarmInfoListener) {
            this.alarmInfoListener = listener

            NUICommunity.getCommunityAlarmInfo(activity.applicationContext, alarmInfoCallback)
        }
    }
}

package com.callalin.datasdk.core

import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.util.NXDErrorUtil

/**
 * 콜백 처리 담당
 *
 */
object NXDCallbackManager {

    /**
     * 콜백 처리 통합
     * @param callback 콜백객체
     * @param errorCode 에러코드
     */
    fun callbackHandler(callback: Callback?, errorCode: NXDErrorUtil) {
        // With no callback, no result is built at all.
        if (callback == null) return

        // Only the exact SUCCESS value counts as success. Any other code is reported as a failure.
        val result = errorCode == NXDErrorUtil.SUCCESS
        val analyticsResult = createAnalyticsResult(result, errorCode)
        // The callback runs synchronously on the caller's thread.
        callback.onResult(analyticsResult)
    }

    /**
     * NXDAnalyticsResult 객체 생성.
     *
     * @param success 요청 성공 여부.
     * @param errorCode API 상태 코드.
     * @return NXDAnalyticsResult 객체.
     */
    fun createAnalyticsResult(success: Boolean, errorCode: NXDErrorUtil): NXDAnalyticsResult {
        val analyticsResult = NXDAnalyticsResult()
        analyticsResult.isSuccess = success

        // On success, errorCode and errorText keep the defaults of NXDAnalyticsResult.
        if (!success) {
            analyticsResult.errorCode = errorCode.code
            analyticsResult.errorText = getErrorText(errorCode)
        }

        return analyticsResult
    }

    /**
     * 에러 코드에 따른 에러 메시지를 반환합니다.
     * NXDErrorUtil 에 포함된 에러 코드에 해당하는 경우 텍스트 메시지를 반환하지만
     * 포함되지 않은 에러 코드의 경우 빈 문자열을 반환합니다.
     * @param errorCode NXDAnalyticsResult의 error code를 전달 받습니다
     * @return 매핑된 text가 없을경우 공백("")을 반환합니다
     */
    private fun getErrorText(errorCode: NXDErrorUtil): String {
        // A code without a branch here, such as SUCCESS, maps to "".
        val errorText = when (errorCode) {
            NXDErrorUtil.NXLOG_NOT_INITIALIZE ->
                "NXLog initialization process not completed."

            NXDErrorUtil.NXLOG_INVALID_PARAMETER ->
                "Parameter is invalid"

            NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE ->
                "Parameter key or type is null or empty."

            NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO ->
                "Parameter value or info is null or empty."

            NXDErrorUtil.NXLOG_INVALID_PARAMETER_CONVERT_TO_MAP ->
                "Parameter info failed to convert string to map."

            NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_LOG ->
                "Dev log level is OFF or lower than Setting Level."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_MESSAGE ->
                "Developed Message is null or empty."

            NXDErrorUtil.NXLOG_INVALID_PARAMETER_STAGE_CODE ->
                "Log Code is invalid."

            NXDErrorUtil.NXLOG_INVALID_PARAMETER_CUSTOM_TYPE ->
                "Type is not defined."

            NXDErrorUtil.NXLOG_DB_ENQUEUE_FAILED ->
                "The task of enqueuing logs to the database has failed."

            NXDErrorUtil.NXLOG_USER_NOT_LOGIN ->
                "User is not logged in."
            NXDErrorUtil.NXLOG_META_OFF_SEND_LOG ->
                "Meta of send log is off."

            NXDErrorUtil.UNKNOWN_ERROR ->
                "Unknown Error"

            else ->
                ""
        }
        return errorText
    }
    /**
     * 요청 결과 콜백
     */
    interface Callback {
        /**
         * 요청 결과, 성공 여부와 에러 코드 얻을 수 있음.
         * @param analyticsResult 결과, 성공, 에러코드, 에러 메시지 포함.
         */
        fun onResult(analyticsResult: NXDAnalyticsResult)
    }
}

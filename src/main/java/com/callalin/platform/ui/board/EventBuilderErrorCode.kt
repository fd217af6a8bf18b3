package com.callalin.platform.ui.board

import android.content.Context
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The error code constants for NUIEventBuilder related features.
 */
enum class EventBuilderErrorCode(val code: Int) {
    /**
     * closed by web.
     */
    CLOSE_BY_WEB(190000),

    /**
     * failed with invalid web parameter.
     */
    INVALID_WEB_PARAMETERS(190001),

    /**
     * failed with invalid web header.
     */
    INVALID_WEB_HEADERS(190002),

    /**
     * failed with web auth error.
     */
    FAILURE_WEB_AUTH(190003),

    /**
     * failed with web front error.
     */
    FAILURE_WEB_FRONT(190004),

    /**
     * failed with empty parameters.
     */
    EMPTY_PARAMETERS(191000),

    /**
     * failed with do not show today for this placement.
     */
    DO_NOT_SHOW_TODAY(191001),

    /**
     * failed with invalid web url.
     */
    EMPTY_URL(191002),

    /**
     * failed with invalid web link type.
     */
    INVALID_LINK_TYPE(191003),

    /**
     * failed to parse web url.
     */
    FAILURE_PARSE(191004),

    /**
     * failed with no browser available to open external url.
     */
    NO_BROWSER_FOUND(191005);

    companion object {
        /**
         * create error code for NUIEventBuilder related constants from code value of EventBuilderErrorCode entry.
         * Unknown codes map to [FAILURE_WEB_FRONT].
         *
         * @param code code value of EventBuilderErrorCode entry
         */
        fun from(code: Int): EventBuilderErrorCode =
            values().find { it.code == code } ?: FAILURE_WEB_FRONT

        /**
         * get proper localized error message for this EventBuilderErrorCode.
         *
         * @param context context
         */
        fun EventBuilderErrorCode.errorMessage(context: Context): String {
            // This `when` has no else branch, so a new entry without a mapping will not compile.
            // Some codes share a message: EMPTY_PARAMETERS uses the invalid-parameters text, and
            // EMPTY_URL, INVALID_LINK_TYPE and FAILURE_PARSE share the weblink-failure text.
            val stringId = when (this) {
                CLOSE_BY_WEB -> R.string.npres_eventbuilder_closed
                INVALID_WEB_PARAMETERS -> R.string.npres_eventbuilder_invalid_parameters
                INVALID_WEB_HEADERS -> R.string.npres_eventbuilder_invalid_headers
                FAILURE_WEB_AUTH -> R.string.npres_eventbuilder_failure_auth
                FAILURE_WEB_FRONT -> R.string.npres_eventbuilder_failure_front
                EMPTY_PARAMETERS -> R.string.npres_eventbuilder_invalid_parameters
                DO_NOT_SHOW_TODAY -> R.string.npres_eventbuilder_do_not_show_today
                EMPTY_URL -> R.string.npres_eventbuilder_failure_weblink
                INVALID_LINK_TYPE -> R.string.npres_eventbuilder_failure_weblink
                FAILURE_PARSE -> R.string.npres_eventbuilder_failure_weblink
                NO_BROWSER_FOUND -> R.string.npres_eventbuilder_not_found_browser
            }
            // The string is read through NUILocaleManager.localizedContext, not through the
            // context passed in directly.
            return NUILocaleManager.localizedContext(context).getString(stringId)
        }
    }
}

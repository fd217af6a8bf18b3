package com.callalin.platform.ui.board

/**
 * This enum class specifies the behavior of the web link of event builder.
 */
enum class EventBuilderLinkType(val value: Int) {
    /**
     * from() matches on these integers. Any other value, such as 7, resolves to NONE.
     */
    NONE(0),

    URL_WEBVIEW(1),

    URL_BROWSER(2),

    META(3),

    META_PURCHASED(4);

    companion object {
        /**
         * create link type from value of EventBuilderLinkType enum class.
         * Unknown values map to [NONE].
         *
         * @param value value of EventBuilderLinkType entry
         */
        fun from(value: Int): EventBuilderLinkType =
            values().find { it.value == value } ?: NONE
    }
}

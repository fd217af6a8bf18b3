/*
 * Localized consent popup text: language, title, body, and single, confirm and cancel button
 * labels.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model

data class NXPConsentPopupContentsInfo(
    val language : String,
    val title : String,
    val contents : String,
    val single_button_name : String,
    val confirm_button_name : String,
    val cancel_button_name : String
)

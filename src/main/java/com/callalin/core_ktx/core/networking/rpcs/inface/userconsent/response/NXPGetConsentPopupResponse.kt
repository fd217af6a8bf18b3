/*
 * Holds the consent popup the server returns: its ids, placement, button type and contents, plus
 * the inherited agreement status and time.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response

import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPConsentPopupContentsInfo

data class NXPGetConsentPopupResponse(
    val id: String? = null,
    val gid: String? = null,
    val placement_code: String? = null,
    val button_type: String? = null,
    val contents_info: NXPConsentPopupContentsInfo? = null,
): NXPUserConsentResponse()

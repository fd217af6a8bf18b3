/*
 * Base class for user-consent responses, carrying the agreement status and the agreement time.
 * Gson reads each field from either its camelCase or its snake_case key, and the status starts as
 * None.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus

open class NXPUserConsentResponse (
    @SerializedName(value = "agreementStatus", alternate = ["agreement_status"])
    val agreementStatus: NXPUserConsentAgreementStatus = NXPUserConsentAgreementStatus.None,

    @SerializedName(value = "agreedAt", alternate = ["agreed_at"])
    val agreedAt: String? = null,
): NXPResponseBase()

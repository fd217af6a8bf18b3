/*
 * Holds the error fields shared by responses, filled by Gson from any of several JSON key
 * spellings.
 */
package com.callalin.core_ktx.core.networking.rpcs

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * Every parameter has a default, so there is a no-argument constructor, and a field missing from
 * the JSON keeps its default of 0 or null.
 */
open class NXPResponseBase @JvmOverloads constructor(
    @SerializedName(value = "errorCode", alternate = ["code", "error_code"])
    val errorCode: Int = 0,
    @SerializedName(value = "errorText", alternate = ["error", "name"])
    val errorText: String? = null,
    @SerializedName(value = "errorDetail", alternate = ["errorDetails", "errorDescription", "message"])
    val errorDetail: String? = null,
) : NXPResponse

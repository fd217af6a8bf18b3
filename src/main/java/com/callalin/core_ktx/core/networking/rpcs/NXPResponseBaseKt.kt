/*
 * Treats a response as successful only when its errorCode equals the SUCCESS code.
 */
@file:JvmName("NXPResponseBaseKt")

package com.callalin.core_ktx.core.networking.rpcs

import com.callalin.core_ktx.core.NXPErrorCode

val NXPResponseBase.isSuccess
    get() = errorCode == NXPErrorCode.SUCCESS.code

package com.callalin.core_ktx.core.networking.rpcs.push

import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField

/** Push server error bodies: errorCode, errorText, errorDetail as NXPError names them. */
class PushDeserializeRule : NXPCustomDeserializeField

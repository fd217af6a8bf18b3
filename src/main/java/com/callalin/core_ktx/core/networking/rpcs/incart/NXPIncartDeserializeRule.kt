package com.callalin.core_ktx.core.networking.rpcs.incart

import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField

/** Incart error bodies: code, message, detail. */
class NXPIncartDeserializeRule : NXPCustomDeserializeField {
    override val errorCodeField = "code"
    override val errorTextField = "message"
    override val errorDetailField = "detail"
}

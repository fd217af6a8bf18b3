package com.callalin.core_ktx.core.networking.rpcs.stamp

import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField

/** Stamp (store) error bodies: code, message, detail. */
class StampDeserializeRule : NXPCustomDeserializeField {
    override val errorCodeField = "code"
    override val errorTextField = "message"
    override val errorDetailField = "detail"
}

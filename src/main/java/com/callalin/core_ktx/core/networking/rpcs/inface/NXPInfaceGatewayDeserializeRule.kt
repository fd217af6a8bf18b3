package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField

/** The gateway's "error" object: code, message, detail. */
class NXPInfaceGatewayDeserializeRule : NXPCustomDeserializeField {
    override val errorCodeField = "code"
    override val errorTextField = "message"
    override val errorDetailField = "detail"
}

package com.callalin.platform.inface.livestream.listener

/** Receives the events sent to an SDK target the client subscribed. */
fun interface NXPSdkTargetListener {
    fun onEvent(sdkName: String, body: String)
}

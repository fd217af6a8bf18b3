package com.callalin.livestream.listener

/** Receives the events sent to an SDK target the client subscribed (the SDK's older package). */
fun interface NXPSdkTargetListener {
    fun onEvent(sdkName: String, body: String)
}

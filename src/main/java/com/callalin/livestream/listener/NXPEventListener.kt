package com.callalin.livestream.listener

/** Receives the events of the streams the client subscribed (the SDK's older package). */
fun interface NXPEventListener {
    fun onEvent(eventName: String, body: String)
}

package com.callalin.platform.inface.livestream.listener

/** Receives the events of the streams the client subscribed. */
fun interface NXPEventListener {
    fun onEvent(eventName: String, body: String)
}

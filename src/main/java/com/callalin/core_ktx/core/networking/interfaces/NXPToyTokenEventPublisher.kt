package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent

/**
 * Where token events are followed.
 */
interface NXPToyTokenEventPublisher {
    fun addToyTokenUpdateEventObserver(observer: NXPToyTokenUpdateEvent)
}

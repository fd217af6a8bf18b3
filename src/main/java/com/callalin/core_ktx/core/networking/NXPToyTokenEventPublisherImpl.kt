/*
 * One object is both the registry that observers join and the listener that receives token events,
 * and it replays each event to them in the order they joined.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core_ktx.core.networking.interfaces.NXPToyTokenEventPublisher
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the token events that the request managers raise on to every observer.
 */
object NXPToyTokenEventPublisherImpl : NXPToyTokenEventPublisher, NXPToyTokenUpdateEvent {
    /**
     * Copy-on-write lets an observer join while an event is being delivered.
     */
    private val observers = CopyOnWriteArrayList<NXPToyTokenUpdateEvent>()

    override fun addToyTokenUpdateEventObserver(observer: NXPToyTokenUpdateEvent) {
        // An observer already present by equals is not added twice.
        observers.addIfAbsent(observer)
    }

    override fun onUpdateToken(guid: String?, npToken: String) = observers.forEach { it.onUpdateToken(guid, npToken) }

    override fun onDeleteToken(guid: String?, npToken: String) = observers.forEach { it.onDeleteToken(guid, npToken) }
}

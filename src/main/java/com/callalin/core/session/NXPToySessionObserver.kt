package com.callalin.core.session

/**
 * Told by NXToySessionManager when the user changes (null: signed out) and when the same user's session
 * is updated.
 */
interface NXPToySessionObserver {
    fun onChange(session: NXToySession?)
    fun onUpdate(session: NXToySession)
}

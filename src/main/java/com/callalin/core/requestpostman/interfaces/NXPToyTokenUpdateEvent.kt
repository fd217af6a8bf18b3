package com.callalin.core.requestpostman.interfaces

/**
 * A user's NP token was renewed (onUpdateToken) or rejected by the server (onDeleteToken).
 */
interface NXPToyTokenUpdateEvent {
    fun onUpdateToken(guid: String?, npToken: String)
    fun onDeleteToken(guid: String?, npToken: String)
}

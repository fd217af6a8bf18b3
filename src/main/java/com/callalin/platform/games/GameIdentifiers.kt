package com.callalin.platform.games

/**
 * The game's identifiers that requests carry in their headers.
 */
interface GameIdentifiers {
    val nxcmdServerID: String?
    val characterID: String?
    val worldID: String?
    val channelID: String?
}

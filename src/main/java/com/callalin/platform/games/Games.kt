/*
 * Holds one process-wide set of game identifiers, created eagerly in the companion and reached
 * through getInstance; the server code sits beside the identifiers and is read and written through
 * its own getter and setter.
 */
package com.callalin.platform.games

/**
 * The game's server code and identifiers, as the game sets them.
 */
class Games private constructor() : GameIdentifiers {
    private var gameServerCode: String? = null
    override var nxcmdServerID: String? = null
    override var characterID: String? = null
    override var worldID: String? = null
    override var channelID: String? = null

    fun getGameServerCode(): String? = gameServerCode

    fun setGameServerCode(gameServerCode: String?) {
        this.gameServerCode = gameServerCode
    }

    companion object {
        private val instance = Games()

        @JvmStatic
        fun getInstance(): Games = instance
    }
}

package com.callalin.datasdk.core

import com.callalin.nexonanalyticssdk.NxLogInfo
import com.callalin.nexonanalyticssdk.NxSystemInfo

/** The running analytics SDK's log key and country, and whether the game screen has been entered. */
class NPALogInfo private constructor() {
    val countryName: String
        get() = NxSystemInfo.getInstance().countryName ?: ""

    /** Set by the game when its screen is first entered; internal stage logs wait for it. */
    @Volatile
    var enterGameScreen = false

    fun isEnterGameScreen(): Boolean = enterGameScreen

    fun getCurrentLogKey(): Long = NxLogInfo.getInstance().currentLogKey

    companion object {
        private val instance = NPALogInfo()

        @JvmStatic
        fun getInstance() = instance
    }
}

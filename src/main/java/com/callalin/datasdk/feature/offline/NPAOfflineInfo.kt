package com.callalin.datasdk.feature.offline

/** Whether the game runs offline; request failures are not written then. */
class NPAOfflineInfo private constructor() {
    @Volatile
    var isOfflineModeOn = false

    companion object {
        private val instance = NPAOfflineInfo()

        @JvmStatic
        fun getInstance() = instance
    }
}

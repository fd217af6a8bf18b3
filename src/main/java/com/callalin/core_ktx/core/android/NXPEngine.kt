package com.callalin.core_ktx.core.android

/** Whether the app runs inside a game engine's player (Unity). */
object NXPEngine {
    fun isEngine(): Boolean = try {
        Class.forName("com.unity3d.player.UnityPlayer")
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}

/*
 * Reads the analytics SDK's current state through one shared instance, so data SDK code can check
 * it.
 */
package com.callalin.datasdk.core

import com.callalin.nexonanalyticssdk.NxStateManager

/** The running analytics SDK's state (2 = initialized). */
class NPAStateManager private constructor() {
    /**
     * The state is read anew on each call, so it follows NxStateManager's later changes.
     */
    fun getCurrentState(): Int = NxStateManager.getInstance().currentState

    companion object {
        private val instance = NPAStateManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

/*
 * Keeps a process-wide count of logs handed to storage, in one shared instance.
 */
package com.callalin.datasdk.feature.sendresult

import java.util.concurrent.atomic.AtomicLong

/** Counts the logs handed to the log store. */
class NPALogProcessingResult private constructor() {
    /**
     * An AtomicLong, so increments from several threads at once are not lost.
     */
    val totalInputLogCount = AtomicLong()

    fun addTotalInputLogCount() {
        totalInputLogCount.incrementAndGet()
    }

    companion object {
        private val instance = NPALogProcessingResult()

        @JvmStatic
        fun getInstance() = instance
    }
}

/*
 * Passes touch events on to the analytics SDK's display-event recorder through one shared
 * instance.
 */
package com.callalin.datasdk.feature.inputevent

import android.view.MotionEvent
import com.callalin.nexonanalyticssdk.NxDisplayEventInfo

/** Records touches for the analytics SDK's input-event logs. */
class NPADisplayEventInfo private constructor() {
    /**
     * Each call adds one touch to the list that the next input-event body takes and clears.
     */
    fun addTouchEvent(event: MotionEvent) = NxDisplayEventInfo.getInstance().addTouchEvent(event)

    companion object {
        private val instance = NPADisplayEventInfo()

        @JvmStatic
        fun getInstance() = instance
    }
}

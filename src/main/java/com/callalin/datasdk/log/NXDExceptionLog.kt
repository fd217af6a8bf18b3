package com.callalin.datasdk.log

import com.callalin.datasdk.exception.NXDExceptionManager

/** The kept exceptions, sent as the "crashdumps" of one log. */
class NXDExceptionLog : NXPLog("NXLog_Exception") {
    var exceptionInfo: List<Map<String, Any>>? = null

    override fun createLogBody(): Boolean {
        val dumps = exceptionInfo
        if (dumps.isNullOrEmpty()) return false
        logBody[NXDExceptionManager.EXCEPTION_ARRAY_KEY] = dumps
        return true
    }
}

package com.callalin.datasdk.log

/** A stage of the SDK's own life: its code and comment, and for requests their count, times and error. */
class NXPInternalStageLog : NXPLog("NXLog_InternalStage") {
    var stageCode = 0
    var comment = ""
    var requestCount = 0
    var requestTime = ""
    var elapsedTime = ""
    var errorCode = 0
    var error = ""

    override fun createLogBody(): Boolean {
        logBody["stage_code"] = stageCode
        logBody["datasdk_comment"] = comment
        if (requestCount > 0) logBody["request_count"] = requestCount
        if (requestTime.isNotEmpty()) logBody["request_time"] = requestTime
        if (elapsedTime.isNotEmpty()) logBody["elapsed_time"] = elapsedTime
        if (errorCode != 0) logBody["error_code"] = errorCode
        if (error.isNotEmpty()) logBody["error"] = error
        return true
    }
}

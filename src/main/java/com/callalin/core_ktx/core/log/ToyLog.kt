package com.callalin.core_ktx.core.log

import android.util.Log
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.log.model.LogCategory

/**
 * The SDK's log: every line goes to android.util.Log under the tag "ToyLog", prefixed by its category.
 * dd() is the developer's detail log, written at VERBOSE; it() marks lines that integration tests look for.
 * The Java loggers (com.callalin.core.toylog.ToyLog, com.callalin.core.log.ToyLog) hand on to this one.
 */
object ToyLog {
    const val TAG = "ToyLog"

    /** Whether the server asked for the SDK's logs (enterToy's enablePlexLogging). */
    @Volatile
    var isSendToServer: Boolean = false
        private set

    fun setSendToServer(sendToServer: Boolean) {
        isSendToServer = sendToServer
    }

    fun d(message: String) = log(Log.DEBUG, DefaultCategory.COMMON, message)

    fun d(category: LogCategory, message: String) = log(Log.DEBUG, category, message)

    fun dd(message: String) = log(Log.VERBOSE, DefaultCategory.NONE, message)

    fun e(category: LogCategory, message: String) = log(Log.ERROR, category, message)

    fun i(category: LogCategory, message: String) = log(Log.INFO, category, message)

    fun it(category: LogCategory, code: NXPIntegrationTestCode, message: String) =
        log(Log.INFO, category, "[IT:${code.name}] $message")

    fun log(priority: Int, category: LogCategory, message: String) {
        val text = if (category == DefaultCategory.NONE) message else "[${category.categoryName}] $message"
        Log.println(priority, TAG, text)
    }
}

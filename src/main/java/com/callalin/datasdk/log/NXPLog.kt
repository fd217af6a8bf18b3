package com.callalin.datasdk.log

/**
 * A data SDK log: its body, and the stored log built from it ({"header", "type", "body"}, the form the
 * analytics log server reads), stamped with its creation time.
 */
open class NXPLog(val logType: String, val summaryType: Int = 0) {
    val logBody: MutableMap<String, Any?> = linkedMapOf()
    var log: MutableMap<String, Any> = linkedMapOf()
    var createLogTime: Long = 0L

    open fun createLogBody(): Boolean = true

    open fun createLog(): Boolean {
        createLogTime = System.currentTimeMillis()
        log = linkedMapOf("header" to mapOf("os" to "android"), "type" to logType, "body" to logBody)
        return true
    }
}

package io.methinks.apptest

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Stand-in for the Methinks app-test SDK (a user-testing service, not served): it keeps the session
 * that toyInitialize opens and the NXLog strings and activity/permission results handed to it, and
 * reports each to the debug-message block; no survey, screenshot or stream is made.
 */
object NexonGSMTKManager {
    /** The session toyInitialize opened: its values by argument name. */
    @Volatile
    var session: Map<String, Any>? = null
        private set
    val nxLogs = mutableListOf<String>()
    private var context: Context? = null
    private var useSurfaceViewScreenshot = false
    private var debugMessageBlock: ((String) -> Unit)? = null

    fun initContext(context: Context) {
        this.context = context.applicationContext
    }

    fun setUseSurfaceViewScreenshot(use: Boolean) {
        useSurfaceViewScreenshot = use
    }

    fun setupDebugMessageBlock(block: (String) -> Unit) {
        debugMessageBlock = block
    }

    fun toyInitialize(
        serviceId: String, guid: String, npToken: String, serverURL: String,
        useWebRTCStreaming: Boolean, useSurvey: Boolean, useScreenshotQuest: Boolean, environment: String,
    ) {
        session = mapOf(
            "serviceId" to serviceId, "guid" to guid, "npToken" to npToken, "serverURL" to serverURL,
            "useWebRTCStreaming" to useWebRTCStreaming, "useSurvey" to useSurvey,
            "useScreenshotQuest" to useScreenshotQuest, "environment" to environment,
        )
        debugMessageBlock?.invoke("session started for $guid on $serverURL ($environment)")
    }

    fun handleNXLog(nxLog: String) {
        if (session == null) return
        synchronized(nxLogs) { nxLogs.add(nxLog) }
        debugMessageBlock?.invoke("nxlog $nxLog")
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        debugMessageBlock?.invoke("activity result $requestCode/$resultCode")
    }

    fun onRequestPermissionResult(activity: Activity, requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        debugMessageBlock?.invoke("permission result $requestCode: ${permissions.joinToString()}")
    }
}

/*
 * Singleton facade that gates calls into the external app-test manager. initialize must run first.
 * It probes for the library classes and configures the manager, then registers a session manager
 * and a livestream handler as session observers. If probing fails, nothing is registered and
 * isLoggedIn stays false, so every later forwarding call returns early. Log strings, activity
 * results, permission results and debug messages are forwarded only while the session manager
 * reports ready. setLogger replaces the sink for debug messages.
 */
package kr.co.callalin.npaccount.methinks

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.callalin.core.session.NXToySessionManager
import com.callalin.core.toylog.ToyLog
import com.callalin.core_ktx.core.android.NXPEngine
import com.callalin.core_ktx.methinks.NXPMTKStringCallback

import io.methinks.apptest.NexonGSMTKManager

@Suppress("unused")
object MTKSDK {
    private var sessionManager: MTKToySessionManager? = null
    /**
     * Defaults to a no-op, so debug messages are discarded until setLogger is called.
     */
    private var loggerCallback: NXPMTKStringCallback = object: NXPMTKStringCallback {
        override fun op(result: String) { }
    }

    /**
     * False while sessionManager is null or its last login attempt failed. It becomes true after a
     * successful login and false again after a failed one.
     */
    private val isLoggedIn: Boolean
        get() = sessionManager?.isReady ?: false

    fun initialize(applicationContext: Context) {
        // With the library absent, sessionManager stays null and no observer is added.
        if (!loadMTKClasses(applicationContext)) return

        sessionManager = MTKToySessionManager().also {
            NXToySessionManager.getInstance().addToySessionObserver(it)
        }

        NXToySessionManager.getInstance().addToySessionObserver(MTKLivestreamHandler(
            handleNXLog = ::handleNXLog
        ))
    }

    fun handleNXLog(nxLogString: String?) {
        if (!isLoggedIn) return

        // Null and empty strings are not forwarded.
        if (!nxLogString.isNullOrEmpty())
            NexonGSMTKManager.handleNXLog(nxLogString)
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isLoggedIn) return

        activity?.let {
            NexonGSMTKManager.onActivityResult(it, requestCode, resultCode, data)
        }
    }

    fun onRequestPermissionsResult(
        activity: Activity?,
        requestCode: Int,
        permissions: Array<out String?>?,
        grantResults: IntArray?
    ) {
        if (!isLoggedIn) return

        activity?.let {
            // A null activity or null grantResults drops the call. Null permissions becomes an
            // empty array.
            grantResults?.let { granted ->
                NexonGSMTKManager.onRequestPermissionResult(
                    activity = it,
                    requestCode = requestCode,
                    permissions = permissions ?: emptyArray<String>(),
                    grantResults = granted
                )
            }
        }
    }

    fun setLogger(cb: NXPMTKStringCallback) {
        loggerCallback = cb
    }

    private fun loadMTKClasses(context: Context): Boolean {
        try {
            // Probing with Class.forName first turns a missing library into a caught
            // ClassNotFoundException before any direct reference to the manager class runs.
            Class.forName("io.ktor.client.HttpClient")
            Class.forName("io.methinks.apptest.NexonGSMTKManager")

            NexonGSMTKManager.initContext(context)

            // Engine 일경우에는 surface view 캡쳐 기능 사용가능하게 한다.
            NexonGSMTKManager.setUseSurfaceViewScreenshot(NXPEngine.isEngine())
            NexonGSMTKManager.setupDebugMessageBlock(::handleDebugMessage)
        } catch (e: Exception) {
            ToyLog.d("Methinks sdk not found :$e")
            return false
        }

        return true
    }

    // 디버그 메세지
    private fun handleDebugMessage(result: String) {
        // Messages that arrive while not logged in are dropped rather than queued.
        if (!isLoggedIn) return

        loggerCallback.op(result)
    }
}

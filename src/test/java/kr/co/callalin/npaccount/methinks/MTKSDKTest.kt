/*
 * Checks that Methinks gets a session for the signed-in user once the service's methinksUsage
 * turns a feature on, and that NXLogs pass through afterwards. The test enters the service with
 * survey on, then initializes MTKSDK and sets a logger. It signs in again, then reads the session
 * map and the log list that NexonGSMTKManager keeps.
 */
package kr.co.callalin.npaccount.methinks

import android.app.Activity
import com.callalin.core.requestpostman.PostmanTestSupport
import com.callalin.core_ktx.methinks.NXPMTKStringCallback
import com.callalin.platform.ui.service.NUIService
import com.callalin.server.GameServerStandIn
import com.callalin.server.ServiceEndpoints
import io.methinks.apptest.NexonGSMTKManager
import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicReference

/** Methinks: a session opened for the signed-in user when the service turns a feature on; NXLogs reach it. */
@RunWith(RobolectricTestRunner::class)
class MTKSDKTest {
    @Test
    fun signedInUserOfAMethinksServiceGetsASession() {
        GameServerStandIn.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PostmanTestSupport.signIn(4, "7001", "np-a")
        ServiceEndpoints.SERVICE.clear()
        // Only survey is on, which later shows up as useSurvey true and useWebRTCStreaming false
        // in the session.
        ServiceEndpoints.SERVICE["methinksUsage"] = mapOf("streaming" to 0, "survey" to 1, "screenshot" to 0)
        val entered = AtomicReference<EnterToyResult>()
        NUIService.getInstance().enterToy(activity) { entered.set(it) }
        assertEquals(0, PostmanTestSupport.await(entered).errorCode)

        val messages = mutableListOf<String>()
        MTKSDK.initialize(RuntimeEnvironment.getApplication())
        MTKSDK.setLogger(object : NXPMTKStringCallback {
            override fun op(result: String) { messages.add(result) }
        })
        // This log is sent before the second sign-in. The nxLogs check below expects it to be
        // absent.
        MTKSDK.handleNXLog("{\"before\":1}")

        // The session is built from this sign-in. Its npToken is np-b, not np-a from the first
        // sign-in, while the guid stays 7001.
        PostmanTestSupport.signIn(4, "7001", "np-b")
        val session = NexonGSMTKManager.session!!
        assertEquals("7001", session["guid"])
        assertEquals("np-b", session["npToken"])
        assertEquals(true, session["useSurvey"])
        assertEquals(false, session["useWebRTCStreaming"])
        // The session's server URL must end with the Methinks path.
        assertTrue((session["serverURL"] as String).endsWith("/Methinks"))

        MTKSDK.handleNXLog("{\"quest\":2}")
        assertEquals(listOf("{\"quest\":2}"), NexonGSMTKManager.nxLogs)
        // Across both logs, the logger receives exactly one message.
        assertEquals(1, messages.size)
    }
}

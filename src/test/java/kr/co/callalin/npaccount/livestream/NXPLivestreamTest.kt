/*
 * Exercises the livestream client against GameServerStandIn's LivestreamEndpoints. It covers
 * start-up through NXPLivestream.initialize or through enterToy, attaching the NP token after
 * sign-in, subscribing, and delivering published events to registered listeners and to Methinks.
 * The tests share process-wide singletons such as NXPLivestreamAndroid, MTKSDK and
 * NexonGSMTKManager, so the order they run in matters. Every asynchronous step is waited on
 * through await, which polls a condition while draining the main looper.
 */
package kr.co.callalin.npaccount.livestream

import android.app.Activity
import android.os.Looper
import com.callalin.core.requestpostman.PostmanTestSupport
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.inface.livestream.NXPLivestreamAndroid
import com.callalin.platform.ui.service.NUIService
import com.callalin.server.GameServerStandIn
import com.callalin.server.LivestreamEndpoints
import com.callalin.server.ServiceEndpoints
import com.google.gson.Gson
import io.methinks.apptest.NexonGSMTKManager
import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage
import kr.co.callalin.npaccount.listener.NPLivestreamEventListener
import kr.co.callalin.npaccount.methinks.MTKSDK
import kr.co.callalin.npaccount.services.NXPService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import java.util.concurrent.atomic.AtomicReference

/** The livestream client: started, connected through RTMP, authenticated, subscribed; events reach the listeners. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the Methinks test first: its handler is then the first session observer
class NXPLivestreamTest {
    @Before
    fun setUp() {
        // Started before each test, so every test finds the endpoints running.
        GameServerStandIn.start()
    }

    @Test
    fun startedClientSubscribesAStreamAndReceivesItsEvents() {
        var started = false
        // The usage comes from JSON with useIM = 1. The initialize callback sets started, and the
        // wait also needs IsActive to report 1, so both the callback and the native client must be
        // up.
        val usage = Gson().fromJson("{\"useIM\":1}", NXPLivestreamUsage::class.java)
        NXPLivestream.initialize(RuntimeEnvironment.getApplication(), usage) { started = true }
        await { started && NXPLivestreamAndroid.IsActive() == 1 }

        // The sign-in happens after start-up, so the wait passes only when the new token reaches
        // the token endpoint.
        PostmanTestSupport.signIn(1, "1001", "np-token-1")
        await { LivestreamEndpoints.tokens.containsValue("np-token-1") }

        val events = mutableListOf<String>()
        // Each event is flattened to eventName:body, so the check below compares plain strings.
        NXPLivestream.registerEvent("guild", NPLivestreamEventListener { events.add(it.result.eventName + ":" + it.result.body) })
        // The test expects subscribe and notifyConnectGame to return 1. The server then records
        // the world and channel joined by a slash.
        assertEquals(1, NXPLivestream.subscribe("guild", "{}"))
        assertEquals(1, NXPLivestream.notifyConnectGame("world1", "ch3"))
        assertTrue(LivestreamEndpoints.games.containsValue("world1/ch3"))

        // One event goes to the subscribed guild stream and one to trade, which was never
        // subscribed; the listener is expected to see only the guild one.
        LivestreamEndpoints.publish("guild", "im::chat", "hello")
        LivestreamEndpoints.publish("trade", "im::chat", "not subscribed")
        // The wait ends at the first event, and the equality check then expects exactly the guild
        // event.
        await { events.isNotEmpty() }
        assertEquals(listOf("im::chat:hello"), events)

        // The test expects 1 for the first unsubscribe and 0 for a repeat of the same stream.
        assertEquals(1, NXPLivestream.unsubscribe("guild", "{}"))
        assertEquals(0, NXPLivestream.unsubscribe("guild", "{}"))
    }

    @Test
    fun methinksEventOfTheSdkTargetReachesMethinks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The service map is rebuilt so enterToy sees livestream usage and Methinks usage with
        // only survey on.
        ServiceEndpoints.SERVICE.clear()
        ServiceEndpoints.SERVICE["livestreamUsage"] = mapOf("useIM" to 1)
        ServiceEndpoints.SERVICE["methinksUsage"] = mapOf("streaming" to 0, "survey" to 1, "screenshot" to 0)
        MTKSDK.initialize(RuntimeEnvironment.getApplication()) // the game starts Methinks before enterToy
        val entered = AtomicReference<EnterToyResult>()
        NUIService.getInstance().enterToy(activity) { entered.set(it) }
        PostmanTestSupport.await(entered) // no one signed in yet: the livestream starts, enterToy answers 5001

        PostmanTestSupport.signIn(1, "1002", "np-token-2")
        // The wait holds until the server lists methinks among the client's SDK targets, so
        // publishing before that point could be missed.
        await { LivestreamEndpoints.sdkTargets.values.any { "methinks" in it } }

        // An event whose name has a different suffix must not be logged. For the methinks event,
        // only the inner data string inside ls_data.message is expected to reach nxLogs, decoded
        // from its escaped form.
        LivestreamEndpoints.publishSdkTarget("methinks", "im::sdk_event::other", "{}")
        LivestreamEndpoints.publishSdkTarget("methinks", "im::sdk_event::methinks",
            "{\"ls_data\":{\"message\":{\"data\":\"{\\\"quest\\\":1}\"}}}")
        await { NexonGSMTKManager.nxLogs.isNotEmpty() }
        assertEquals(listOf("{\"quest\":1}"), NexonGSMTKManager.nxLogs)
    }

    @Test
    fun userSignedInBeforeTheServiceStartsTheLivestreamGetsItsTokenAttached() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Here the user signs in before enterToy. The token must therefore be attached when the
        // service starts the livestream, not on a later sign-in.
        PostmanTestSupport.signIn(1, "1003", "np-token-3")
        ServiceEndpoints.SERVICE.clear()
        ServiceEndpoints.SERVICE["livestreamUsage"] = mapOf("useIM" to 1)
        val entered = AtomicReference<NXToyResult>()
        NXPService.getInstance().enterToy(activity) { entered.set(it) }
        // A user is already signed in, so enterToy answers 0, unlike the 5001 seen with no user.
        assertEquals(0, PostmanTestSupport.await(entered).errorCode)

        await { NXPLivestreamAndroid.IsActive() == 1 }
        assertEquals(1, NXPLivestream.subscribe("world", "{}"))
        assertTrue(LivestreamEndpoints.tokens.containsValue("np-token-3"))
    }

    /**
     * Checks the condition up to 500 times with a 10 ms sleep in between, about five seconds plus
     * looper work. It idles the main looper each round so posted callbacks run. The last
     * assertTrue fails with the message if the condition still isn't met.
     */
    private fun await(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", condition())
    }
}

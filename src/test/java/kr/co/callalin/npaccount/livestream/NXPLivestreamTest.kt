package kr.co.callalin.npaccount.livestream

import android.os.Looper
import com.callalin.core.requestpostman.PostmanTestSupport
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.inface.livestream.NXPLivestreamAndroid
import com.callalin.platform.ui.analytics.livestream.NUILivestream
import com.callalin.server.GameServerStandIn
import com.callalin.server.LivestreamEndpoints
import com.google.gson.Gson
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage
import kr.co.callalin.npaccount.listener.NPLivestreamEventListener
import kr.co.callalin.npaccount.methinks.MTKLivestreamHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows

/** The livestream client: started, connected through RTMP, authenticated, subscribed; events reach the listeners. */
@RunWith(RobolectricTestRunner::class)
class NXPLivestreamTest {
    @Before
    fun setUp() {
        GameServerStandIn.start()
    }

    @Test
    fun startedClientSubscribesAStreamAndReceivesItsEvents() {
        var started = false
        val usage = Gson().fromJson("{\"useIM\":1}", NXPLivestreamUsage::class.java)
        NXPLivestream.initialize(RuntimeEnvironment.getApplication(), usage) { started = true }
        await { started && NXPLivestreamAndroid.IsActive() == 1 }

        PostmanTestSupport.signIn(1, "1001", "np-token-1")
        await { LivestreamEndpoints.tokens.containsValue("np-token-1") }

        val events = mutableListOf<String>()
        NXPLivestream.registerEvent("guild", NPLivestreamEventListener { events.add(it.result.eventName + ":" + it.result.body) })
        assertEquals(1, NXPLivestream.subscribe("guild", "{}"))
        assertEquals(1, NXPLivestream.notifyConnectGame("world1", "ch3"))
        assertTrue(LivestreamEndpoints.games.containsValue("world1/ch3"))

        LivestreamEndpoints.publish("guild", "im::chat", "hello")
        LivestreamEndpoints.publish("trade", "im::chat", "not subscribed")
        await { events.isNotEmpty() }
        assertEquals(listOf("im::chat:hello"), events)

        assertEquals(1, NXPLivestream.unsubscribe("guild", "{}"))
        assertEquals(0, NXPLivestream.unsubscribe("guild", "{}"))
    }

    @Test
    fun methinksEventOfTheSdkTargetReachesTheHandler() {
        var started = false
        NUILivestream.initialize(RuntimeEnvironment.getApplication(), true, "KR", "ko") { started = true }
        await { started && NXPLivestreamAndroid.IsActive() == 1 }
        PostmanTestSupport.signIn(1, "1002", "np-token-2")
        await { LivestreamEndpoints.tokens.containsValue("np-token-2") }

        val nxLogs = mutableListOf<String>()
        MTKLivestreamHandler { nxLogs.add(it) }.onUpdate(NXToySessionManager.getInstance().session)
        await { LivestreamEndpoints.sdkTargets.values.any { "methinks" in it } }

        LivestreamEndpoints.publishSdkTarget("methinks", "im::sdk_event::other", "{}")
        LivestreamEndpoints.publishSdkTarget("methinks", "im::sdk_event::methinks",
            "{\"ls_data\":{\"message\":{\"data\":\"{\\\"quest\\\":1}\"}}}")
        await { nxLogs.isNotEmpty() }
        assertEquals(listOf("{\"quest\":1}"), nxLogs)
    }

    private fun await(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", condition())
    }
}

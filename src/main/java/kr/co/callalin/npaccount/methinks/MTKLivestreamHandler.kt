/*
 * Forwards log payloads from livestream SDK events to the handleNXLog function given at
 * construction. The first session change or update subscribes to the livestream SDK target and
 * registers handleLivestreamEvent. After that, each event with the expected name has a nested
 * string pulled from its JSON body and passed on.
 */
package kr.co.callalin.npaccount.methinks

import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.util.NXJsonUtil
import com.callalin.platform.ui.analytics.livestream.NUILivestream

internal class MTKLivestreamHandler(
    private val handleNXLog: (nxLogString: String) -> Unit
): NXPToySessionObserver {

    /**
     * Set before registering, so repeated onChange and onUpdate calls subscribe and register only
     * once per handler instance.
     */
    private var isSubscribed = false

    override fun onChange(session: NXToySession?) {
        subscribe()
    }

    override fun onUpdate(session: NXToySession) {
        subscribe()
    }

    private fun subscribe() {
        if (isSubscribed) {
            return
        }
        isSubscribed = true

        NUILivestream.subscribeSdkTarget(LIVE_STREAM_SDK_TARGET)
        NUILivestream.registerSdkTargetEvent(LIVE_STREAM_SDK_KEY,
            ::handleLivestreamEvent
        )
    }

    internal fun handleLivestreamEvent(eventName: String?, body: String?) {
        // Any other event name, including null, is dropped.
        if (eventName != LIVE_STREAM_EVENT_NAME) {
            return
        }

        try {
            // The body must look like {"ls_data":{"message":{"data":"..."}}}. A missing object or
            // a non-string data value throws, and the catch below swallows it.
            val json = NXJsonUtil.fromJsonString(body)
            val data = json
                .getAsJsonObject("ls_data")
                .getAsJsonObject("message")
                .get("data").asString

            handleNXLog(data)
        } catch (e: Exception) {
            // events without a log payload are ignored
        }
    }

    companion object {
        private const val LIVE_STREAM_SDK_KEY = "methinks"
        private const val LIVE_STREAM_SDK_TARGET = "methinks"
        private const val LIVE_STREAM_EVENT_NAME = "im::sdk_event::methinks"
    }
}

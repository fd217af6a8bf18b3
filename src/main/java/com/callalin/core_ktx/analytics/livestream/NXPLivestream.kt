/*
 * Wraps the native livestream bridge in a singleton that does nothing until initialize records
 * whether IM is used. Only when it is used does initialize hook the process lifecycle and session
 * observers, register the two bridge listeners, run config setup and connect. Bridge events are
 * copied out of keyed listener maps and delivered on the main dispatcher, so callers add or remove
 * callbacks by key. Session changes reset subscriptions when the user id changes and reattach the
 * token, while foreground and background transitions connect and disconnect.
 */
package com.callalin.core_ktx.analytics.livestream

import android.content.Context

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core.android.NXPProcessLifecycleObserver
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.NXPPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.inface.livestream.NXPLivestreamAndroid
import com.callalin.platform.inface.livestream.NXPUserPreference
import com.callalin.platform.inface.livestream.listener.NXPEventListener
import com.callalin.platform.inface.livestream.listener.NXPSdkTargetListener

import kotlinx.coroutines.*

@ExcludeFromDocs
object NXPLivestream {
    private const val LS_FAIL = 0
    private const val LS_SUCCESS = 1
    private const val LS_AUTH_TYPE_NP_TOKEN = "np_token"

    // Last seen session user id, or empty after sign-out; onChange compares against it to decide
    // whether subscriptions belong to a different user.
    private var userId: String = ""
    // Set inside initialize's coroutine and checked by connect, disconnect, authenticationToken
    // and every subscribe or notify call, which all do nothing or return 0 while it is false.
    internal var useIM: Boolean = false

    // One callback per caller-chosen key; registering the same key again replaces the earlier
    // callback.
    internal val eventListenerMap = mutableMapOf<String, (eventName: String, body: String) -> Unit>()
    internal val sdkTargetListenerMap = mutableMapOf<String, (sdkName: String, body: String) -> Unit>()

    internal val eventListener = NXPEventListener { eventName, body ->
        // An SDK error is handled by reconnecting instead of forwarding it to listeners
        if (eventName == "sdk::error") {
            disconnect()
            connect()
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                // The values are copied under the lock and invoked outside it, so a callback may
                // call registerEvent without modifying the map while it is being iterated.
                synchronized(eventListenerMap) { eventListenerMap.values.toList() }.forEach {
                    it.invoke(eventName, body)
                }
            }
        }
    }
    internal val sdkTargetListener = NXPSdkTargetListener { sdkName, body ->
        CoroutineScope(Dispatchers.Main).launch {
            // Same snapshot-then-invoke pattern as eventListener, guarded by the sdk target map's
            // own lock.
            synchronized(sdkTargetListenerMap) { sdkTargetListenerMap.values.toList() }.forEach {
                it.invoke(sdkName, body)
            }
        }
    }
    internal val processLifecycleObserver = object : NXPProcessLifecycleObserver {
        override fun onResume() {
            ToyLog.dd("Livestream processLifecycleObserver : onResume")
            // Reconnects on return to foreground only when the bridge reports itself inactive (0),
            // avoiding a second Connect on an open link.
            if (useIM && NXPLivestreamAndroid.IsActive() == 0) {
                connect()
            }
        }

        override fun onPause() {
            ToyLog.dd("Livestream processLifecycleObserver : onPause")
            // Disconnects in background only when the bridge reports exactly 1, so any other state
            // is left alone.
            if (useIM && NXPLivestreamAndroid.IsActive() == 1) {
                disconnect()
            }
        }
    }
    internal val sessionObserver = object : NXPToySessionObserver {
        override fun onChange(session: NXToySession?) {
            if (session == null) {
                NXPLivestreamAndroid.ClearSubscribeList()
                userId = ""

                // Signing out re-sends an empty token after clearing subscriptions.
                authenticationToken("")
            } else {
                // Only a change of user clears subscriptions; for example, A signing in again
                // keeps A's list, while a switch from A to B clears it.
                if (userId != session.userId) {
                    NXPLivestreamAndroid.ClearSubscribeList()
                    userId = session.userId
                }

                authenticationToken(session.nptoken)
            }
        }

        override fun onUpdate(session: NXToySession) {
            authenticationToken(session.nptoken)
        }
    }

    fun initialize(
        context: Context, isEnabled: Boolean, countryCode: String, localeCode: String, runnable: Runnable,
    ) {
        // Setup runs off the main thread; runnable is posted to Main afterwards in every case,
        // including when IM is disabled or config setup fails.
        CoroutineScope(Dispatchers.IO).launch {
            // Assigned before registration so that connect and authenticationToken below pass
            // their useIM guards.
            useIM = isEnabled

            if (useIM) {
                NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver)
                NXToySessionManager.getInstance().addToySessionObserver(sessionObserver)
                NXPUserPreference.initialize(context)
                NXPLivestreamAndroid.registerListener(eventListener)
                NXPLivestreamAndroid.registerSdkTargetListener(sdkTargetListener)

                // ConfigSetup must return LS_SUCCESS (1) for connect to run; on failure the
                // observers and listeners stay registered anyway.
                if (LS_SUCCESS != configSetup(context, countryCode, localeCode)) {
                    ToyLog.dd("Fail to livestream config setup.")
                } else {
                    connect()
                    // Starts with an empty token; the session observer later attaches the real
                    // nptoken.
                    authenticationToken("")
                }
            }

            withContext(Dispatchers.Main) {
                runnable.run()
            }
        }
    }

    internal fun configSetup(context: Context, countryCode: String, localeCode: String): Int {
        val ls = NXPLivestreamAndroid
        val serviceId = NXPApplicationConfigManager.getInstance().getServiceId()
        // Dashes are stripped and letters uppercased, e.g. "ab-12" becomes "AB12".
        val uuid = NXToyCommonPreferenceController.getInstance().getUUID().replace("-", "").uppercase()
        val osType = "android"
        val deviceType = "mobile"
        val appId = NXPPackageUtil.getApplicationId(context)
        // Only the Live environment maps to "live"; every other environment is sent as "test".
        val serverModel = if (NXPApplicationConfigInterface.ServerEnvironment.Live == NXPApplicationConfigManager.getInstance().getServerEnvironment()) "live" else "test"

        val result = ls.ConfigSetup(serviceId, uuid, osType, deviceType, appId, serverModel)

        // Country and locale are applied after ConfigSetup whatever its result.
        NXPLivestreamAndroid.SetCountry(countryCode)
        NXPLivestreamAndroid.SetLocale(localeCode)

        return result
    }

    internal fun connect() {
        if (useIM) {
            NXPLivestreamAndroid.Connect()
        }
    }

    private fun disconnect() {
        if (useIM) {
            NXPLivestreamAndroid.Disconnect()
        }
    }

    // Attaches the token as type np_token; only when AttachAuth returns LS_SUCCESS is a listener
    // registered to log the auth result, and each such call registers another one.
    internal fun authenticationToken(token: String) {
        if (useIM) {
            val result = NXPLivestreamAndroid.AttachAuth(LS_AUTH_TYPE_NP_TOKEN, token)
            if (LS_SUCCESS != result) {
                return
            }

            NXPLivestreamAndroid.registerChangedAuthListener { isSuccess ->
                ToyLog.dd("Livestream Token Auth result : $isSuccess")
            }
        }
    }

    // Null removes the key, a non-null listener inserts or replaces it, and null for an unknown
    // key does nothing.
    fun registerEvent(key: String, listener: ((eventName: String, body: String) -> Unit)?) {
        synchronized(eventListenerMap) {
            if (eventListenerMap.containsKey(key)) {
                if (listener != null) {
                    eventListenerMap[key] = listener
                } else {
                    eventListenerMap.remove(key)
                }
            } else {
                listener?.let {
                    eventListenerMap[key] = it
                }
            }
        }
    }

    // Same add, replace and remove rules as registerEvent, applied to sdk target callbacks.
    fun registerSdkTargetEvent(key: String, listener: ((sdkName: String, body: String) -> Unit)?) {
        synchronized(sdkTargetListenerMap) {
            if (sdkTargetListenerMap.containsKey(key)) {
                if (listener != null) {
                    sdkTargetListenerMap[key] = listener
                } else {
                    sdkTargetListenerMap.remove(key)
                }
            } else {
                listener?.let {
                    sdkTargetListenerMap[key] = it
                }
            }
        }
    }

    // Returns 0, equal to LS_FAIL, without calling the bridge when IM is off or the link is
    // inactive; otherwise returns the bridge result.
    fun subscribe(body: String): Int {
        return if (useIM && NXPLivestreamAndroid.IsActive() != 0) {
            val result = NXPLivestreamAndroid.SubscribeStream(body)
            ToyLog.dd("SubscribeLivestream result : $result")
            result
        } else 0
    }

    fun unsubscribe(body: String): Int {
        return if (useIM && NXPLivestreamAndroid.IsActive() != 0) {
            val result = NXPLivestreamAndroid.UnsubscribeStream(body)
            ToyLog.dd("UnsubscribeLivestream result : $result")
            result
        } else 0
    }

    // The service id comes from application config, not from the caller.
    fun notifyConnectGame(worldID: String, channelID: String): Int {
        return if (useIM && NXPLivestreamAndroid.IsActive() != 0) {
            val serviceId = NXPApplicationConfigManager.getInstance().getServiceId()
            val result = NXPLivestreamAndroid.NotifyConnectGame(serviceId, worldID, channelID)
            ToyLog.dd("NotifyConnectGame result : $result")
            result
        } else 0
    }

    // Unlike subscribe, this only checks useIM and calls the bridge even while the link is
    // inactive.
    fun subscribeSdkTarget(streamName: String): Int {
        if (!useIM) return 0
        val result = NXPLivestreamAndroid.SubscribeStreamSdkTarget(streamName)
        ToyLog.dd("SubscribeStreamSdkTarget result : $result")
        return result
    }
}

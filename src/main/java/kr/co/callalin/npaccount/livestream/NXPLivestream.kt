/*
 * Wraps the native livestream SDK in a process-wide singleton. initialize reads whether IM is
 * used; if so, it registers lifecycle and session observers and the SDK callbacks, configures the
 * SDK, connects and attaches an empty token. After that, session changes re-attach the user's
 * token, and process resume and pause connect or disconnect. Incoming events are dispatched on the
 * main thread to listeners kept in two keyed maps. The subscribe and notify calls check useIM
 * first, and all but subscribeSdkTarget also need IsActive to be nonzero.
 */
package kr.co.callalin.npaccount.livestream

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
import com.callalin.livestream.NXPLivestreamAndroid
import com.callalin.livestream.NXPUserPreference
import com.callalin.livestream.listener.NXPEventListener
import com.callalin.livestream.listener.NXPSdkTargetListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage
import kr.co.callalin.npaccount.listener.NPLivestreamEventListener
import kr.co.callalin.npaccount.livestream.result.NPLivestreamEventResult

object NXPLivestream {
    /**
     * Codes compared against native SDK results: ConfigSetup and AttachAuth are checked against
     * LS_SUCCESS, and the subscribe and notify calls return LS_FAIL when they skip the SDK.
     */
    private const val LS_SUCCESS = 1
    private const val LS_FAIL = 0

    private const val LS_AUTH_TYPE_NP_TOKEN = "np_token"

    /**
     * hasAuth and authToken describe the last token the SDK confirmed through its changed-auth
     * callback. onUpdate compares against them so the same token is not attached again.
     */
    private var hasAuth = false
    private var authToken = ""

    /**
     * Set only by initialize from the usage flag. While false, connect, disconnect, token
     * attachment and the subscribe and notify calls do nothing or return LS_FAIL.
     */
    internal var useIM = false

    /**
     * Keyed by caller-chosen strings so each caller can replace or remove its own listener without
     * affecting others.
     */
    private val eventListenerMap = mutableMapOf<String, NPLivestreamEventListener?>()
    private val sdkTargetListenerMap = mutableMapOf<String, NPLivestreamEventListener?>()

    internal val eventListener = NXPEventListener { eventName, body ->
        if(eventName == "sdk::error") {
            disconnect()
            connect()
        } else
            CoroutineScope(Dispatchers.Main).launch {
                NPLivestreamEventResult().apply {
                    result.eventName = eventName
                    result.body = body

                    eventListenerMap.values.filterNotNull().forEach { listener ->
                        listener.onResult(this)
                    }
                }
            }
    }

    /**
     * Same dispatch as eventListener but for SDK-targeted events, with no error reconnect. The SDK
     * name is placed in eventName.
     */
    internal val sdkTargetListener = NXPSdkTargetListener { sdkName, body ->
        CoroutineScope(Dispatchers.Main).launch {
            NPLivestreamEventResult().apply {
                result.eventName = sdkName
                result.body = body

                sdkTargetListenerMap.values.filterNotNull().forEach { listener ->
                    listener.onResult(this)
                }
            }
        }
    }

    internal val processLifecycleObserver =
        object : NXPProcessLifecycleObserver {
            override fun onResume() {
                ToyLog.dd("Livestream processLifecycleObserver : onResume")
                // Connects on resume only when IsActive reports 0, so a connection that is still
                // active is not opened twice.
                if (useIM && NXPLivestreamAndroid.IsActive() == 0)
                    connect()
            }

            override fun onPause() {
                ToyLog.dd("Livestream processLifecycleObserver : onPause")
                // Disconnects on pause only when IsActive reports 1.
                if (useIM && NXPLivestreamAndroid.IsActive() == 1)
                    disconnect()
            }
        }

    internal val sessionObserver = object : NXPToySessionObserver {
        override fun onChange(session: NXToySession?) {
            // A new user attaches its token; a cleared session attaches an empty one.
            authenticationToken(session?.nptoken ?: "")
        }

        override fun onUpdate(session: NXToySession) {
            // Re-attaches when no token has been confirmed yet or the session holds a different
            // one. For example, after the auth callback reports failure, hasAuth is false, so the
            // same token is tried again on the next update.
            if(!hasAuth || authToken != session.nptoken)
                authenticationToken(session.nptoken)
        }
    }

    /**
     * ## Livestream initialize.
     * @param context
     * [Context]
     * @param livestreamUsage
     * [NXPLivestreamUsage]
     * @param runnable
     * [Runnable]
     */
    public fun initialize(context: Context, livestreamUsage: NXPLivestreamUsage?, runnable: Runnable) {
        // Auth state is reset before the background work, so a repeated initialize starts with no
        // confirmed token.
        hasAuth = false
        authToken = ""

        // Setup runs on the IO dispatcher. The runnable is then called on the main thread whether
        // IM is off, setup failed or setup succeeded.
        CoroutineScope(Dispatchers.IO).launch {
            livestreamUsage?.let {
                useIM = it.useIM == 1
                if (useIM) {
                    // Observers and SDK listeners are registered before ConfigSetup, so they stay
                    // registered even when setup fails and connect is skipped.
                    NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver)
                    NXToySessionManager.getInstance().addToySessionObserver(sessionObserver)

                    NXPUserPreference.initialize(context)

                    NXPLivestreamAndroid.registerListener(eventListener)

                    NXPLivestreamAndroid.registerSdkTargetListener(sdkTargetListener)

                    if(LS_SUCCESS != configSetup(context)) {
                        ToyLog.dd("Fail to livestream config setup.")
                        // Leaves only the let block; the runnable below still runs.
                        return@let
                    }

                    connect()

                    // Starts with an empty token; the session observer attaches the user's token
                    // when the session changes or updates.
                    authenticationToken("")
                }
            }

            withContext(Dispatchers.Main) {
                runnable.run()
            }
        }
    }

    internal fun configSetup(context: Context): Int {
        // Passes the service id, the stored UUID with dashes removed and upper-cased (for example
        // "ab-cd" becomes "ABCD"), fixed platform and device labels, the application id, and
        // "live" or "test" depending on the server environment.
        return NXPLivestreamAndroid.ConfigSetup(
            NXPApplicationConfigManager.getInstance().serviceId,
            NXToyCommonPreferenceController.getInstance().uuid.replace("-","").uppercase(),
            "android",
            "mobile",
            NXPPackageUtil.getApplicationId(context),
            if (NXPApplicationConfigManager.getInstance().serverEnvironment == NXPApplicationConfigInterface.ServerEnvironment.Live)
                "live"
            else
                "test"
            ).also {
            // Country and locale are set whatever ConfigSetup returned, and also passes that
            // result back unchanged.
            NXPLivestreamAndroid.SetCountry(
                NXToyLocaleManager.getInstance().country.countryCode
            )

            NXPLivestreamAndroid.SetLocale(
                NXToyLocaleManager.getInstance().locale.localeCode
            )
        }
    }

    internal fun connect() {
        if(useIM)
            NXPLivestreamAndroid.Connect()
    }

    /**
     * ## Livestream disconnect.
     */
    private fun disconnect() {
        if(useIM)
            NXPLivestreamAndroid.Disconnect()
    }

    internal fun authenticationToken(nptoken: String) {
        if(!useIM)
            return

        // A successful AttachAuth does not record the token yet; authToken is stored only when the
        // changed-auth callback reports LS_SUCCESS. A new callback is registered on each
        // successful attach.
        val result = NXPLivestreamAndroid.AttachAuth(LS_AUTH_TYPE_NP_TOKEN, nptoken)
        if(LS_SUCCESS == result){
            NXPLivestreamAndroid.registerChangedAuthListener {
                ToyLog.dd("Livestream Token Auth result : $it")
                hasAuth = (it == LS_SUCCESS)
                if(hasAuth) {
                    authToken = nptoken
                }
            }
        }
    }

    /**
     * ## Livestream event listener register.
     * @param key [String]
     * @param listener [NPLivestreamEventListener]
     */
    public fun registerEvent(key: String, listener: NPLivestreamEventListener?) {
        // For an existing key, a non-null listener replaces the old one and null removes it. For a
        // new key, the listener is added only when it is non-null, so null never creates an entry.
        if (eventListenerMap.containsKey(key))
            listener?.let {
                eventListenerMap.put(key, it)
            } ?: run {
                eventListenerMap.remove(key)
            }
        else
            listener?.let {
                eventListenerMap.put(key, it)
            }
    }

    /**
     * ## Livestream SDK target event listener register.
     * @param key [String]
     * @param listener [NPLivestreamEventListener]
     */
    public fun registerSdkTargetEvent(key: String, listener: NPLivestreamEventListener?) {
        // Applies the same replace, remove and add rules as registerEvent to the SDK-target map.
        if (sdkTargetListenerMap.containsKey(key))
            listener?.let {
                sdkTargetListenerMap.put(key, it)
            } ?: run {
                sdkTargetListenerMap.remove(key)
            }
        else
            listener?.let {
                sdkTargetListenerMap.put(key, it)
            }
    }

    /**
     * ## Used for subscribe Livestream.
     * @param streamName [String]
     * @param body [String]
     * @return SubscribeLivestream result [Int]
     */
    public fun subscribe(streamName: String, body: String): Int {
        // Skips the SDK and returns LS_FAIL when IM is off or IsActive reports 0. Otherwise the
        // SDK's own result code is returned as is.
        if(useIM && NXPLivestreamAndroid.IsActive() != 0) {
            val subscribeResult = NXPLivestreamAndroid.SubscribeStream(streamName, body)
            ToyLog.dd("SubscribeLivestream result : $subscribeResult")

            return subscribeResult
        }

        return LS_FAIL
    }

    /**
     * ## Used for unsubscribe Livestream.
     * @param streamName [String]
     * @param body [String]
     * @return UnsubscribeLivestream result [Int]
     */
    public fun unsubscribe(streamName: String, body: String): Int {
        if(useIM && NXPLivestreamAndroid.IsActive() != 0) {
            val unsubscribeResult = NXPLivestreamAndroid.UnsubscribeStream(streamName, body)
            ToyLog.dd("UnsubscribeLivestream result : $unsubscribeResult")

            return unsubscribeResult
        }

        return LS_FAIL
    }

    /**
     * ## Notification after connecting to a specific server of a game.
     * @param worldID [String]
     * @param channelID [String]
     */
    public fun notifyConnectGame(worldID: String, channelID: String): Int {
        if(useIM && NXPLivestreamAndroid.IsActive() != 0) {
            // Sends the configured service id together with the caller's world and channel.
            val result = NXPLivestreamAndroid.NotifyConnectGame(NXPApplicationConfigManager.getInstance().serviceId, worldID, channelID)
            ToyLog.dd("NotifyConnectGameLivestream result : $result")

            return result
        }

        return LS_FAIL
    }

    fun subscribeSdkTarget(streamName: String): Int {
        // Unlike subscribe, this does not check IsActive, so it reaches the SDK whenever IM is
        // used.
        if(!useIM)
            return LS_FAIL

        val result = NXPLivestreamAndroid.SubscribeStreamSdkTarget(streamName)
        ToyLog.dd("SubscribeStreamSdkTarget result : $result")

        return result
    }
}

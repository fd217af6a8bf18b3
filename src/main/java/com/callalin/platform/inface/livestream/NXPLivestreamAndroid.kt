/*
 * Keeps one process-wide livestream session. ConfigSetup supplies the uuid every request needs,
 * and NXPUserPreference.initialize supplies the context that Connect needs. Requests from the
 * public calls run on a single worker thread, so they reach the server in call order; AttachAuth
 * returns at once, while the subscribe and notify calls block for their answer. A successful RTMP
 * connection starts a poll thread that routes events to the two listeners, and every disconnect
 * path stops that thread and drops the display.
 */
package com.callalin.platform.inface.livestream

import android.net.Uri
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.platform.inface.livestream.listener.NXPEventListener
import com.callalin.platform.inface.livestream.listener.NXPSdkTargetListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pedro.rtplibrary.rtmp.RtmpDisplay
import net.ossrs.rtmp.ConnectCheckerRtmp
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The livestream (IM) client. Connect opens the stream connection to the livestream server through the
 * RTMP display (rtmp://<sdk-api host>/livestream/<uuid>); auth, subscriptions and game notices go to the
 * server's /livestream endpoints of the sdk-api server, and while connected the events of the
 * subscribed streams and SDK targets are fetched from it and handed to the listeners.
 * Results: 1 success, 0 failure.
 */
object NXPLivestreamAndroid {
    private const val SUCCESS = 1
    private const val FAIL = 0

    private val gson = Gson()
    /**
     * Null until ConfigSetup succeeds; while null, no request is sent and AttachAuth fails.
     */
    private var config: Map<String, String>? = null
    private var country = ""
    private var locale = ""
    /**
     * Non-null from the start of Connect until a disconnect, which keeps a second Connect from
     * opening another stream.
     */
    private var display: RtmpDisplay? = null
    private var poller: ScheduledExecutorService? = null
    /**
     * One thread, so auth, subscribe and clear requests reach the server in the order they were
     * made.
     */
    private val worker = Executors.newSingleThreadExecutor()

    /**
     * Written from the RTMP callbacks and Disconnect, and read by the poll thread.
     */
    @Volatile
    private var active = FAIL
    private var eventListener: NXPEventListener? = null
    private var sdkTargetListener: NXPSdkTargetListener? = null
    private var authListener: ((Int) -> Unit)? = null
    /**
     * Each target asked for is kept here and sent again after every accepted token;
     * ClearSubscribeList leaves it as it is.
     */
    private val sdkTargets = ConcurrentHashMap.newKeySet<String>()

    fun IsActive(): Int = active

    fun ConfigSetup(serviceId: String, uuid: String, osType: String, deviceType: String, appId: String, serverModel: String): Int {
        val values = mapOf("serviceId" to serviceId, "uuid" to uuid, "osType" to osType,
            "deviceType" to deviceType, "appId" to appId, "serverModel" to serverModel)
        // An empty value fails and leaves any earlier config in place.
        if (values.values.any { it.isEmpty() }) return FAIL
        config = values
        return SUCCESS
    }

    fun SetCountry(countryCode: String) {
        country = countryCode
    }

    fun SetLocale(localeCode: String) {
        locale = localeCode
    }

    @Synchronized
    fun Connect() {
        // Without config or context, or with a display already in place, Connect does nothing and
        // reports nothing.
        val uuid = config?.get("uuid") ?: return
        val context = NXPUserPreference.context ?: return
        if (display != null) return
        val server = Uri.parse(baseUrl())
        display = RtmpDisplay(context, false, object : ConnectCheckerRtmp {
            override fun onConnectionSuccessRtmp() {
                // Marked active before the connect request and polling start, so a failure in the
                // first poll is already reported as an error.
                active = SUCCESS
                post("connect", mapOf("country" to country, "locale" to locale))
                startPolling()
            }

            override fun onConnectionFailedRtmp(reason: String) = onDisconnectRtmp()

            override fun onDisconnectRtmp() {
                // Same lock as Connect and Disconnect, so the fields are not cleared half-way
                // through either.
                synchronized(this@NXPLivestreamAndroid) {
                    poller?.shutdownNow()
                    poller = null
                    display = null
                }
                active = FAIL
            }

            override fun onAuthErrorRtmp() {}
            override fun onAuthSuccessRtmp() {}
            override fun onNewBitrateRtmp(bitrate: Long) {}
        }).also {
            val port = if (server.port == -1) "" else ":${server.port}"
            it.startStream("rtmp://${server.host}$port/livestream/$uuid")
        }
    }

    @Synchronized
    fun Disconnect() {
        poller?.shutdownNow()
        poller = null
        display?.stopStream()
        display = null
        active = FAIL
    }

    /**
     * Sends the token to the server; the registered auth listener gets its answer. The server refuses a client's
     * subscriptions until it holds a token: once a token is accepted, the SDK targets asked for so far are subscribed again.
     */
    fun AttachAuth(type: String, token: String): Int {
        if (config == null) return FAIL
        worker.execute {
            // An answer without a result counts as failure, like no answer at all.
            val result = post("auth", mapOf("type" to type, "token" to token))?.get("result")?.asInt ?: FAIL
            if (result == SUCCESS) sdkTargets.forEach { post("subscribeSdkTarget", mapOf("sdkTarget" to it)) }
            authListener?.invoke(result)
        }
        // Only says the request was queued; the outcome reaches the auth listener.
        return SUCCESS
    }

    fun registerChangedAuthListener(listener: (Int) -> Unit) {
        authListener = listener
    }

    fun registerListener(listener: NXPEventListener) {
        eventListener = listener
    }

    fun registerSdkTargetListener(listener: NXPSdkTargetListener) {
        sdkTargetListener = listener
    }

    fun ClearSubscribeList() {
        if (config != null) worker.execute { post("clear", emptyMap()) }
    }

    fun SubscribeStream(body: String): Int = subscribe(null, body)

    fun UnsubscribeStream(body: String): Int = unsubscribe(null, body)

    internal fun subscribe(streamName: String?, body: String): Int = answer("subscribe", mapOf("stream" to streamName, "body" to body))

    internal fun unsubscribe(streamName: String?, body: String): Int = answer("unsubscribe", mapOf("stream" to streamName, "body" to body))

    fun NotifyConnectGame(serviceId: String, worldID: String, channelID: String): Int =
        answer("notifyConnectGame", mapOf("serviceId" to serviceId, "worldID" to worldID, "channelID" to channelID))

    fun SubscribeStreamSdkTarget(sdkTarget: String): Int {
        // Kept even if the request below fails, so it is sent again after the next accepted token.
        sdkTargets.add(sdkTarget)
        return answer("subscribeSdkTarget", mapOf("sdkTarget" to sdkTarget))
    }

    /** Sent on the worker, so that it reaches the server after the token of an earlier AttachAuth. */
    private fun answer(path: String, values: Map<String, String?>): Int =
        worker.submit<Int> { post(path, values)?.get("result")?.asInt ?: FAIL }.get()

    private fun startPolling() {
        val scheduler = Executors.newSingleThreadScheduledExecutor()
        synchronized(this) { poller = scheduler }
        // The first poll runs at once, then each next one 200 ms after the previous poll ends, so
        // a slow request delays the next instead of overlapping it.
        scheduler.scheduleWithFixedDelay({
            val answer = post("events", emptyMap())
            if (answer == null) {
                // A failed poll is reported only while connected, so polls that run after a
                // disconnect stay silent.
                if (active == SUCCESS) eventListener?.onEvent("sdk::error", "{\"reason\":\"server unreachable\"}")
                return@scheduleWithFixedDelay
            }
            answer.getAsJsonArray("events")?.forEach {
                val event = it.asJsonObject
                val name = event.get("name").asString
                val body = event.get("body").asString
                // Events carrying an sdkTarget field go to the SDK target listener, the rest to
                // the event listener.
                if (event.get("sdkTarget") != null) sdkTargetListener?.onEvent(name, body) else eventListener?.onEvent(name, body)
            }
        }, 0, 200, TimeUnit.MILLISECONDS)
    }

    private fun baseUrl(): String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InfaceSdkApi)

    /** POSTs {uuid, ...values} as JSON to /livestream/<path>; the answer, or null when it fails. */
    private fun post(path: String, values: Map<String, String?>): JsonObject? {
        val uuid = config?.get("uuid") ?: return null
        return try {
            val connection = URL("${baseUrl()}/livestream/$path").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.setRequestProperty("Content-Type", "application/json")
            // The uuid is added last, so it replaces any uuid key in values.
            connection.outputStream.use { it.write(gson.toJson(values + ("uuid" to uuid)).toByteArray()) }
            // A non-200 status gives null, the same as a network or parse failure below.
            if (connection.responseCode != 200) return null
            connection.inputStream.use { gson.fromJson(it.reader(), JsonObject::class.java) }
        } catch (e: Exception) {
            null
        }
    }
}

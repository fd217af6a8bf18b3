/*
 * Forwards each call, one to one, to the current livestream client, so code built against the
 * older package keeps working. Stream subscriptions take a stream name and map onto the client's
 * generic subscribe and unsubscribe. The older package's listener interfaces are adapted to the
 * client's lambdas by passing the event name and body straight through. Result codes come back
 * from the client unchanged.
 */
package com.callalin.livestream

import com.callalin.livestream.listener.NXPEventListener
import com.callalin.livestream.listener.NXPSdkTargetListener
import com.callalin.platform.inface.livestream.NXPLivestreamAndroid as Client

/**
 * The livestream SDK's older package: the same client (com.callalin.platform.inface.livestream), with
 * subscriptions named by stream.
 */
object NXPLivestreamAndroid {
    fun IsActive(): Int = Client.IsActive()

    /**
     * The six values are passed in the same order, and the int is the client's result code,
     * returned as is.
     */
    fun ConfigSetup(serviceId: String, uuid: String, osType: String, deviceType: String, appId: String, serverModel: String): Int =
        Client.ConfigSetup(serviceId, uuid, osType, deviceType, appId, serverModel)

    fun SetCountry(countryCode: String) = Client.SetCountry(countryCode)

    fun SetLocale(localeCode: String) = Client.SetLocale(localeCode)

    fun Connect() = Client.Connect()

    fun Disconnect() = Client.Disconnect()

    fun AttachAuth(type: String, token: String): Int = Client.AttachAuth(type, token)

    fun registerChangedAuthListener(listener: (Int) -> Unit) = Client.registerChangedAuthListener(listener)

    /**
     * Each call builds a new lambda around the listener, so the client receives a different object
     * every time, even for the same listener.
     */
    fun registerListener(listener: NXPEventListener) = Client.registerListener { name, body -> listener.onEvent(name, body) }

    fun registerSdkTargetListener(listener: NXPSdkTargetListener) =
        Client.registerSdkTargetListener { name, body -> listener.onEvent(name, body) }

    /**
     * UnsubscribeStream takes the same stream name to undo this subscription.
     */
    fun SubscribeStream(streamName: String, body: String): Int = Client.subscribe(streamName, body)

    fun UnsubscribeStream(streamName: String, body: String): Int = Client.unsubscribe(streamName, body)

    fun NotifyConnectGame(serviceId: String, worldID: String, channelID: String): Int =
        Client.NotifyConnectGame(serviceId, worldID, channelID)

    fun SubscribeStreamSdkTarget(sdkTarget: String): Int = Client.SubscribeStreamSdkTarget(sdkTarget)
}

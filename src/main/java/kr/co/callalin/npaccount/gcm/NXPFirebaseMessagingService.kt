package kr.co.callalin.npaccount.gcm

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXJsonUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.rpcs.push.NXPPushRequestManager
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.push.response.NXPTokenResponse
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.runBlocking
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage

/**
 * The messaging service that Firebase Cloud Messaging calls: a push message becomes a notification of its
 * group, and a new push token is registered with the push server for the signed-in user.
 */
class NXPFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * The data's keys are the message's fields (a JSON value, such as styleInfo or buttonInfoList, is read as
     * JSON) and "group"; a message without a group joins the app's. Icon and colour are the app's.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val json = JsonObject()
        remoteMessage.data.forEach { (key, value) ->
            val jsonField = NXPNotificationMessage::class.java.fields.any { it.name == key && it.type != String::class.java }
            json.add(key, if (jsonField && (value.startsWith("{") || value.startsWith("["))) JsonParser.parseString(value) else JsonPrimitive(value))
        }
        val message = NXJsonUtil.fromObject(json.toString(), NXPNotificationMessage::class.java)
        val configManager = NXPApplicationConfigManager.getInstance()
        message.iconResource = configManager.notificationIconResource
        message.color = configManager.notificationColor

        // Ids above the group summaries' (1 to 999).
        val notificationId = NXPNotificationManager.NOTIFICATION_DEFAULT_ID +
                NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(this)
        val builder = NXPNotificationBuilder(this)
        builder.setGroup(remoteMessage.data["group"] ?: packageName)
        NXPNotificationManager.getInstance().notify(this, builder.build(this, message, true, notificationId), notificationId)
    }

    /** FCM calls this off the main thread, so the request is sent and answered here. */
    override fun onNewToken(token: String) {
        val session = NXToySessionManager.getInstance().session
        val localeManager = NXToyLocaleManager.getInstance()
        val request = NXPTokenRequest(
            NXPApplicationConfigManager.getInstance().serviceId, token, session.nptoken,
            localeManager.country.countryCode, localeManager.locale.localeCode
        )
        runBlocking { NXPPushRequestManager().execute(request, NXPTokenResponse::class.java) }
            .onFailure { ToyLog.e(DefaultCategory.COMMON, "Push token is not registered($it)") }
    }
}

// Stand-in for the Facebook Android SDK's core (a sign-in service, not rebuilt): the members NPFacebook
// calls. The signed-in user is a local one (see login.LoginManager); Graph requests are answered here
// from that user's token, with no network.
package com.facebook

import android.content.Intent
import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

object FacebookSdk {
    private val loggingBehaviors = mutableSetOf<LoggingBehavior>()
    private var debugEnabled = false
    @JvmStatic fun setIsDebugEnabled(enabled: Boolean) { debugEnabled = enabled }
    @JvmStatic fun getSdkVersion() = "stand-in"
    @JvmStatic fun getApplicationId(): String? = null
    @JvmStatic fun getClientToken(): String? = null
    @JvmStatic fun addLoggingBehavior(behavior: LoggingBehavior) { loggingBehaviors.add(behavior) }
}

enum class LoggingBehavior { APP_EVENTS }

enum class HttpMethod { GET }

open class FacebookException(message: String?) : RuntimeException(message)

class FacebookAuthorizationException(message: String?) : FacebookException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

/** Results are handed to the callbacks directly by the stand-in, so no activity result is left to route. */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic fun create(): CallbackManager = object : CallbackManager {
            // Always false here; the Facebook SDK's manager returns true when it routed the result
            // to a registered callback.
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}

class AccessToken(val token: String, val userId: String, val permissions: Set<String>) {
    interface AccessTokenRefreshCallback {
        fun OnTokenRefreshed(accessToken: AccessToken)
        fun OnTokenRefreshFailed(exception: FacebookException)
    }

    companion object {
        @JvmStatic var currentAccessToken: AccessToken? = null

        @JvmStatic fun isDataAccessActive() = currentAccessToken != null

        @JvmStatic fun refreshCurrentAccessTokenAsync(callback: AccessTokenRefreshCallback) {
            val current = currentAccessToken
            if (current == null) callback.OnTokenRefreshFailed(FacebookException("No current access token"))
            else callback.OnTokenRefreshed(current)
        }
    }
}

class FacebookRequestError(val errorCode: Int, val subErrorCode: Int, private val message: String) {
    companion object { const val INVALID_ERROR_CODE = -1 }
    val exception = FacebookException(message)
    override fun toString() = "{FacebookRequestError: errorCode: $errorCode, message: $message}"
}

class GraphResponse(val jSONObject: JSONObject?, val error: FacebookRequestError?)

/** Answers "me", "me/permissions" and "me/friends" for the local user that holds the token. */
class GraphRequest @JvmOverloads constructor(
    private val accessToken: AccessToken?,
    private val graphPath: String,
    private var parameters: Bundle? = null,
    @Suppress("unused") private val httpMethod: HttpMethod = HttpMethod.GET,
) {
    fun interface Callback { fun onCompleted(response: GraphResponse) }
    fun interface GraphJSONArrayCallback { fun onCompleted(objects: JSONArray?, response: GraphResponse) }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) { this.callback = callback }
    fun setParameters(parameters: Bundle) { this.parameters = parameters }
    /**
     * Runs at once on the caller's thread and returns the response, where the Facebook SDK runs
     * the request in the background and returns a task.
     */
    fun executeAsync() = executeAndWait()

    fun executeAndWait(): GraphResponse {
        // A token counts only if it is the very object now current, so a token kept from before a
        // newer login fails with 190.
        val response = if (accessToken == null || accessToken !== AccessToken.currentAccessToken) {
            GraphResponse(null, FacebookRequestError(190, 0, "Invalid OAuth access token"))
        } else GraphResponse(answer(accessToken), null)
        callback?.onCompleted(response)
        return response
    }

    private fun answer(token: AccessToken): JSONObject = when (graphPath) {
        "me" -> {
            val fields = parameters?.getString("fields").orEmpty().split(',')
            JSONObject().put("id", token.userId).apply {
                if ("token_for_business" in fields) put("token_for_business", token.userId)
            }
        }
        "me/permissions" -> JSONObject().put("data", JSONArray().apply {
            token.permissions.forEach { put(JSONObject().put("permission", it).put("status", "granted")) }
        })
        else -> JSONObject().put("data", JSONArray())
    }

    companion object {
        @JvmStatic fun newMyFriendsRequest(accessToken: AccessToken?, callback: GraphJSONArrayCallback) =
            GraphRequest(accessToken, "me/friends").apply {
                setCallback { callback.onCompleted(it.jSONObject?.optJSONArray("data"), it) }
            }
    }
}

// Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt): signing in answers a local user
// of this device (an id kept in the app's preferences) with a fresh token holding the asked permissions.
package com.facebook.login

import android.app.Activity
import android.content.Context
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import java.util.UUID

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) = logIn(activity, permissions)

    fun logInWithPublishPermissions(activity: Activity, permissions: Collection<String>) = logIn(activity, permissions)

    fun reauthorizeDataAccess(activity: Activity) = logIn(activity, AccessToken.currentAccessToken?.permissions.orEmpty())

    fun logOut() { AccessToken.currentAccessToken = null }

    private fun logIn(activity: Activity, permissions: Collection<String>) {
        val prefs = activity.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE)
        val userId = prefs.getString("userId", null)
            ?: (UUID.randomUUID().mostSignificantBits and Long.MAX_VALUE).toString().also { prefs.edit().putString("userId", it).apply() }
        val granted = AccessToken.currentAccessToken?.permissions.orEmpty() + permissions + "public_profile"
        val token = AccessToken(UUID.randomUUID().toString(), userId, granted)
        AccessToken.currentAccessToken = token
        callback?.onSuccess(LoginResult(token))
    }

    companion object {
        private val instance = LoginManager()
        @JvmStatic fun getInstance() = instance
    }
}

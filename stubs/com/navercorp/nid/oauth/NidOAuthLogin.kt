package com.navercorp.nid.oauth

import android.os.Handler
import android.os.Looper
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfile
import com.navercorp.nid.profile.data.NidProfileResponse
import org.json.JSONObject

/**
 * Stand-in for the Naver ID login SDK's API calls (see NaverIdLoginSDK): the profile of the signed-in
 * user (<base>/v1/nid/me with the access token); a token refresh keeps the current token.
 */
class NidOAuthLogin {
    fun callProfileApi(callback: NidProfileCallback<NidProfileResponse>) {
        val main = Handler(Looper.getMainLooper())
        val token = NaverIdLoginSDK.getAccessToken()
        Thread {
            try {
                val me = JSONObject(NaverIdLoginSDK.read("${NaverIdLoginSDK.baseUrl}/v1/nid/me", token)).getJSONObject("response")
                val response = NidProfileResponse(NidProfile(me.optString("id"), me.optString("email")))
                main.post { callback.onSuccess(response) }
            } catch (e: Exception) {
                main.post { callback.onFailure(401, e.toString()) }
            }
        }.start()
    }

    suspend fun refreshToken(): Boolean = NaverIdLoginSDK.getAccessToken() != null
}

package com.navercorp.nid

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.OAuthLoginCallback
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Stand-in for the Naver ID login SDK 5.x (Naver's sign-in service, not served): authenticate shows
 * Naver's authorization page (<base>/oauth2.0/authorize, base from the system property naver.nid.baseURL)
 * in a web view dialog, takes the code of its redirect to nidlogin://callback and exchanges it for an
 * access token (<base>/oauth2.0/token); closing the page is CLIENT_USER_CANCEL.
 */
object NaverIdLoginSDK {
    const val CALLBACK_URL = "nidlogin://callback"
    private var clientId = ""
    private var clientSecret = ""
    /**
     * In this stub the token is held only in memory, so it is lost when the process ends; the
     * Naver SDK stores its tokens in its own preferences and keeps them across restarts.
     */
    private var accessToken: String? = null
    private var lastErrorCode = NidOAuthErrorCode.NONE
    private var lastErrorDescription = ""

    internal val baseUrl: String get() = System.getProperty("naver.nid.baseURL", "https://nid.naver.com")

    /**
     * The flag is ignored in this stub; in the Naver SDK it decides whether a user without the
     * Naver app is sent to the app market.
     */
    fun setShowMarketLink(show: Boolean) {}

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        this.clientId = clientId
        this.clientSecret = clientSecret
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun authenticate(activity: Activity, callback: OAuthLoginCallback) {
        val main = Handler(Looper.getMainLooper())
        var answered = false
        val dialog = Dialog(activity)
        val webView = WebView(activity)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url
                if (!url.toString().startsWith(CALLBACK_URL)) return false
                answered = true
                dialog.dismiss()
                val code = url.getQueryParameter("code")
                if (code == null) {
                    fail(NidOAuthErrorCode.SERVER_ERROR_ACCESS_DENIED, "access denied", callback)
                    return true
                }
                Thread {
                    try {
                        val answer = JSONObject(read("$baseUrl/oauth2.0/token?grant_type=authorization_code&client_id=" +
                                "${enc(clientId)}&client_secret=${enc(clientSecret)}&code=${enc(code)}", null))
                        main.post {
                            accessToken = answer.getString("access_token")
                            lastErrorCode = NidOAuthErrorCode.NONE
                            callback.onSuccess()
                        }
                    } catch (e: Exception) {
                        main.post { fail(NidOAuthErrorCode.SERVER_ERROR_SERVER_ERROR, e.toString(), callback) }
                    }
                }.start()
                return true
            }
        }
        dialog.setContentView(webView)
        dialog.setOnDismissListener {
            if (!answered) fail(NidOAuthErrorCode.CLIENT_USER_CANCEL, "user cancel", callback)
        }
        dialog.show()
        webView.loadUrl("$baseUrl/oauth2.0/authorize?response_type=code&client_id=${enc(clientId)}" +
                "&redirect_uri=${enc(CALLBACK_URL)}&state=${System.nanoTime()}")
    }

    private fun fail(code: NidOAuthErrorCode, description: String, callback: OAuthLoginCallback) {
        lastErrorCode = code
        lastErrorDescription = description
        callback.onFailure(400, description)
    }

    fun logout() {
        accessToken = null
    }

    fun getAccessToken(): String? = accessToken

    /**
     * This stub has only two states; the Naver SDK also reports NEED_INIT before initialize and
     * NEED_REFRESH_TOKEN once the access token has expired.
     */
    fun getState(): NidOAuthLoginState = if (accessToken == null) NidOAuthLoginState.NEED_LOGIN else NidOAuthLoginState.OK

    fun getLastErrorCode(): NidOAuthErrorCode = lastErrorCode

    fun getLastErrorDescription(): String = lastErrorDescription

    internal fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** GET url (with a bearer token when given): the answer's body. */
    internal fun read(url: String, bearer: String?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        bearer?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (connection.responseCode >= 400) throw IllegalStateException("HTTP ${connection.responseCode}")
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}

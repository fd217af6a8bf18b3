/*
 * Sends two server requests through NXToyRequestPostman and reports each outcome in an observable
 * boolean for data binding. Both requests go through post, which sets isLoading, builds a POST
 * request whose body is the given map and whose response is read as a plain NXToyResult. The
 * callback then clears isLoading and counts error code 0 as success. The locale and uuid values in
 * the map may be null.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel

import androidx.databinding.ObservableBoolean
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.requestpostman.constants.NXToyRequestMethod
import com.callalin.core.requestpostman.request.NXToyBoltV2Request
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The Arena account's e-mail verification: sends the code to the e-mail (POST
 * /sdk/v2/sendArenaEmailVerificationCode.nx) and checks the code the user typed
 * (/sdk/v2/verifyArenaEmailCode.nx). isLoading is true while a request runs; verifyResult and didResendCode
 * turn true when the server accepts.
 */
class NUIArenaAccountEmailVerificationViewModel {
    val isLoading = ObservableBoolean(false)
    val verifyResult = ObservableBoolean(false)
    val didResendCode = ObservableBoolean(false)

    fun verifyCode(email: String, code: String, uuid: String?) {
        // verifyResult is not cleared first, so it keeps the value of the previous answer until
        // this request completes.
        post("verifyArenaEmailCode", hashMapOf("email" to email, "code" to code, "uuid" to uuid)) { verifyResult.set(it) }
    }

    fun resendCode(email: String, locale: String?, uuid: String?) {
        // Reset first because ObservableBoolean notifies only on a change, so a second accepted
        // resend would otherwise raise no event.
        didResendCode.set(false)
        post("sendArenaEmailVerificationCode", hashMapOf("email" to email, "locale" to locale, "uuid" to uuid)) { didResendCode.set(it) }
    }

    private fun post(endPoint: String, body: HashMap<String, Any?>, done: (Boolean) -> Unit) {
        isLoading.set(true)
        NXToyRequestPostman.getInstance().postRequest(Request(endPoint, body)) { result ->
            isLoading.set(false)
            // Any non-zero error code passes false to the callback.
            done(result.errorCode == 0)
        }
    }

    /**
     * Both calls share the null first argument and the COMMON crypto types passed to
     * NXToyBoltV2Request; only the endpoint name and the body differ between them.
     */
    private class Request(private val endPoint: String, body: HashMap<String, Any?>) :
        NXToyBoltV2Request(null, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON) {
        init {
            method = NXToyRequestMethod.POST
            setMessageBody(body)
            setResultClass(NXToyResult::class.java)
        }

        override fun getEndPoint(): String = endPoint
    }
}

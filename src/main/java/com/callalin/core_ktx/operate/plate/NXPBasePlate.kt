/*
 * Fetches one group's plate from the toy server as a suspend call. getPlate posts a private
 * request, and that request's init block sets the method, path, body and result class. The postman
 * callback then resumes the caller with the parsed plate or with an NXPError built from the
 * result's error fields.
 */
package com.callalin.core_ktx.operate.plate

import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.requestpostman.constants.NXToyRequestMethod
import com.callalin.core.requestpostman.request.NXToyBoltRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The base plates (menu plates) of the service, from the toy server: POST /sdk/getBasePlate.nx {"group"} answers
 * {"result": {"title", "recipes": [{"type", "title", "meta"}]}}.
 */
class NXPBasePlate {
    /**
     * Every parameter has a default, so Kotlin also generates a no-argument constructor for this
     * class and for NXPRecipe.
     */
    data class NXPPlate(val title: String = "", val recipes: List<NXPRecipe> = emptyList())

    data class NXPRecipe(val type: String = "", val title: String = "", val meta: String = "")

    class NXPGetBasePlateResult : NXToyResult() {
        /**
         * This stays null unless the answer fills it, and a null value makes getPlate fail.
         */
        var result: NXPPlate? = null
    }

    /**
     * The auth credential is read when the request is built, so each getPlate call uses the
     * current session's credential.
     */
    private class NXPGetBasePlateRequest(group: Int) : NXToyBoltRequest(
        NXToySessionManager.getInstance().authRequestCredential, NXToyCryptoType.NPSN, NXToyCryptoType.NPSN,
    ) {
        init {
            setMethod(NXToyRequestMethod.POST)
            addPathToHttpURL("/sdk/getBasePlate.nx")
            setMessageBody(mapOf<String, Any>("group" to group))
            setResultClass(NXPGetBasePlateResult::class.java)
        }
    }

    /**
     * Cancelling the coroutine does not cancel the posted request; a resume that arrives after
     * cancellation is ignored.
     */
    suspend fun getPlate(group: Int): Result<NXPPlate> = suspendCancellableCoroutine { continuation ->
        NXToyRequestPostman.getInstance().postRequest(NXPGetBasePlateRequest(group)) { toyResult ->
            val plate = (toyResult as? NXPGetBasePlateResult)?.result
            // An answer with error code 0 but no result still fails, and its NXPError carries code
            // 0.
            continuation.resume(
                if (toyResult.errorCode == 0 && plate != null) Result.success(plate)
                else Result.failure(NXPError(toyResult.errorCode, toyResult.errorText, toyResult.errorDetail))
            )
        }
    }
}

/*
 * Holds a cart id in an NXToyResult: code, text and detail go to the base class, and cartId is
 * wrapped in result.
 */
package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

class NPInitCartResult @JvmOverloads constructor(
    cartId: String = "",
    code: Int = 0,
    text: String = "",
    detail: String = ""
) : NXToyResult(code, text, detail) {
    data class ResultSet (
        val cartId: String,
    ): NXClassInfo()

    /**
     * Built once from the constructor's cartId, so a default construction gives an empty id.
     */
    val result: ResultSet = ResultSet(cartId)
}

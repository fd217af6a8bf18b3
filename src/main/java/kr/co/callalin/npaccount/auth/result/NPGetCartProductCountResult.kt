/*
 * Holds a cart product count in an NXToyResult: code, text and detail go to the base class, and
 * count is wrapped in result.
 */
package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

class NPGetCartProductCountResult @JvmOverloads constructor(
    count: Int = 0,
    code: Int = 0,
    text: String = "",
    detail: String = ""
) : NXToyResult(code, text, detail) {
    data class ResultSet (
        val count: Int,
    ): NXClassInfo()

    /**
     * Built once from the constructor's count, so a default construction gives a count of 0.
     */
    val result: ResultSet = ResultSet(count)
}

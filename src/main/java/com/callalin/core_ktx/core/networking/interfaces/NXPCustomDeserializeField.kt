package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * The names a server gives the fields of its error body; the convert functions rename them to
 * NXPError's (errorCode, errorText, errorDetail) before the body is parsed.
 */
interface NXPCustomDeserializeField {
    val errorCodeField: String
        get() = "errorCode"
    val errorTextField: String
        get() = "errorText"
    val errorDetailField: String
        get() = "errorDetail"
}

fun convertCustomDeserializeFieldIfNeeded(json: String, rule: NXPCustomDeserializeField): String {
    val source = NXPJsonUtil.fromJsonString(json) ?: return json
    val renames = mapOf(
        rule.errorCodeField to "errorCode",
        rule.errorTextField to "errorText",
        rule.errorDetailField to "errorDetail"
    ).filter { it.key != it.value && source.has(it.key) }
    if (renames.isEmpty()) return json
    renames.forEach { (from, to) -> source.add(to, source.remove(from)) }
    return source.toString()
}

@JvmName("convertCustomDeserializeFieldOf")
fun String.convertCustomDeserializeFieldIfNeeded(rule: NXPCustomDeserializeField): String =
    convertCustomDeserializeFieldIfNeeded(this, rule)

fun String.convertCustomDeserializeFieldToNXPError(rule: NXPCustomDeserializeField): NXPError =
    NXPJsonUtil.fromObject(convertCustomDeserializeFieldIfNeeded(rule), NXPError::class.java)
        ?: NXPError(NXPErrorCode.PARSE_ERR1.code, "Fail to convert error response.", this)

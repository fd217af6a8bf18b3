/*
 * Holds the inputs for a restore request and gives them a string form in which the user id and
 * service payload are masked. The nested Builder fills any missing metadata or payload with a
 * base64-encoded empty JSON object.
 */
package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import org.json.JSONObject
import kotlin.reflect.KProperty1

data class NUIRestoreParams(
    val userId: String,
    val systemType: NUIStoreSystemType,
    val csMeta: String,
    val servicePayload: String,
    val showProgressIndicator: Boolean,
) {
    override fun toString(): String {
        // Only the properties listed here appear in toString, in this order, so a new constructor
        // field must also be added here to be shown.
        val properties = listOf<KProperty1<NUIRestoreParams, *>>(
            NUIRestoreParams::userId,
            NUIRestoreParams::systemType,
            NUIRestoreParams::csMeta,
            NUIRestoreParams::servicePayload,
            NUIRestoreParams::showProgressIndicator
        )
        // Sensitive values are masked in the string form
        val propertiesAsPairs = properties.map { property ->
            property.name to if (property == NUIRestoreParams::servicePayload || property == NUIRestoreParams::userId) { "hidden" } else property.get(
                this
            )
        }
        // The result looks like NUIRestoreParams(userId=hidden, ..., servicePayload=hidden,
        // showProgressIndicator=false).
        return propertiesAsPairs.joinToString(", ", "${this::class.simpleName}(", ")") { "${it.first}=${it.second}" }
    }

    class Builder(
        private val csMeta: String? = null,
        private val servicePayload: String? = null,
        private val showProgressIndicator: Boolean = false
    ) {
        /**
         * Every built instance has an empty userId and the Universal system type, whatever
         * arguments the Builder received.
         */
        fun build() = NUIRestoreParams(
            userId = "",
            systemType = NUIStoreSystemType.Universal,
            csMeta = csMeta ?: JSONObject(emptyMap<String, Any>()).base64EncodeStr(),
            servicePayload = servicePayload ?: JSONObject(emptyMap<String, Any>()).base64EncodeStr(),
            showProgressIndicator = showProgressIndicator
        )
    }
}

/*
 * Default JSON serialization and a check of whether the implementing response class also
 * implements NXPDecryptable.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kotlin.reflect.full.isSubclassOf

interface NXPResponse {
    fun toJsonString(prettyPrint : Boolean = false) : String? {
        return if (prettyPrint) NXPJsonUtil.toPrettyPrintingJsonString(this)
        else NXPJsonUtil.toDefaultJsonString(this)
    }

    fun isNeedDecryption(): Boolean {
        // Checks the runtime class through Kotlin reflection.
        return this::class.isSubclassOf(NXPDecryptable::class)
    }
}

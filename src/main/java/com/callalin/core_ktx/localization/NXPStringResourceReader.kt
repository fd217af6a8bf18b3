/*
 * Deprecated contract for reading string resources, optionally by locale.
 */
package com.callalin.core_ktx.localization

@Deprecated("")
interface NXPStringResourceReader {
    fun getString(resourceId: Int): String
    fun getString(resourceId: Int, locale: String): String
}

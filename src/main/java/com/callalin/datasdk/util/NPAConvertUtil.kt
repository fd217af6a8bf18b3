/*
 * Converts between JSON text and maps with one shared Gson instance, and formats epoch
 * milliseconds as date-time text.
 */
package com.callalin.datasdk.util

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object NPAConvertUtil {
    private val gson = Gson()
    /**
     * The generic map type is captured once through TypeToken, so Gson can build Map<String, Any>
     * values.
     */
    private val mapType = object : TypeToken<Map<String, Any>>() {}.type

    /** A JSON object, or an array of them, as a list of maps. */
    fun fromListJson(json: String): List<Map<String, Any>> {
        val element = JsonParser.parseString(json)
        // For example, a two-object array gives two maps, and a single object gives a one-item
        // list.
        return if (element.isJsonArray) element.asJsonArray.map { gson.fromJson(it, mapType) }
        else listOf(gson.fromJson(element, mapType))
    }

    fun convertMapToString(map: Map<String, Any>): String = gson.toJson(map)

    /**
     * Uses the default time zone, and builds a new SimpleDateFormat on each call, so no formatter,
     * which is not thread-safe, is shared between threads.
     */
    fun convertToTimeString(timeMillis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(timeMillis))
}

package com.callalin.core_ktx.core.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.lang.reflect.Type

/**
 * JSON through Gson. toJsonString writes null fields too (serializeNullsGson), toDefaultJsonString
 * leaves them out. The readers return null instead of throwing, except fromObjectOrThrow.
 */
object NXPJsonUtil {
    @JvmStatic
    val serializeNullsGson: Gson = GsonBuilder().serializeNulls().create()

    private val defaultGson = Gson()
    private val prettyPrintingGson: Gson = GsonBuilder().setPrettyPrinting().create()

    @JvmStatic
    fun toJsonString(any: Any?): String? = any?.let { runCatching { serializeNullsGson.toJson(it) }.getOrNull() }

    @JvmStatic
    fun toDefaultJsonString(any: Any?): String? = any?.let { runCatching { defaultGson.toJson(it) }.getOrNull() }

    @JvmStatic
    fun toPrettyPrintingJsonString(any: Any?): String? = any?.let { runCatching { prettyPrintingGson.toJson(it) }.getOrNull() }

    /** Null for empty or unreadable text; typed as T so that callers may check it or not, as Java's callers do. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> fromObject(json: String?, clazz: Class<T>): T =
        (if (json.isNullOrEmpty()) null else runCatching { serializeNullsGson.fromJson(json, clazz) }.getOrNull()) as T

    @JvmStatic
    fun <T> fromObject(json: String?, type: Type): T? =
        if (json.isNullOrEmpty()) null else runCatching { serializeNullsGson.fromJson<T>(json, type) }.getOrNull()

    /** Throws JsonSyntaxException for text that is no JSON of this class, and NullPointerException for empty text. */
    @JvmStatic
    fun <T> fromObjectOrThrow(json: String, clazz: Class<T>): T =
        serializeNullsGson.fromJson(json, clazz) ?: throw NullPointerException("empty json for ${clazz.simpleName}")

    @JvmStatic
    fun fromJsonString(json: String?): JsonObject? =
        if (json.isNullOrEmpty()) null else runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull()

    /** An object or an array. */
    @JvmStatic
    fun isJsonString(json: String?): Boolean {
        if (json.isNullOrBlank()) return false
        return runCatching { JsonParser.parseString(json) }.getOrNull()?.let { it.isJsonObject || it.isJsonArray } ?: false
    }

    /** 0 when the key is missing, null or not a number. */
    @JvmStatic
    fun getIntFromJsonObject(jsonObject: JsonObject?, key: String): Int =
        primitive(jsonObject, key)?.let { runCatching { it.asInt }.getOrNull() } ?: 0

    /** "" when the key is missing or null; a nested object or array comes back as its JSON. */
    @JvmStatic
    fun getStringFromJsonObject(jsonObject: JsonObject?, key: String): String {
        val element = jsonObject?.get(key) ?: return ""
        return when {
            element.isJsonNull -> ""
            element.isJsonPrimitive -> element.asString
            else -> element.toString()
        }
    }

    private fun primitive(jsonObject: JsonObject?, key: String): JsonElement? =
        jsonObject?.get(key)?.takeIf { it.isJsonPrimitive }
}

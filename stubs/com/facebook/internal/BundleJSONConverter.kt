// Stand-in for the Facebook SDK's JSON-to-Bundle converter: strings, numbers, booleans and nested objects.
package com.facebook.internal

import android.os.Bundle
import org.json.JSONObject

object BundleJSONConverter {
    @JvmStatic
    @Throws(org.json.JSONException::class)
    fun convertToBundle(json: JSONObject): Bundle = Bundle().apply {
        for (key in json.keys()) {
            // A JSONArray becomes its JSON text here; the Facebook SDK makes a string list.
            when (val value = json.get(key)) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Double -> putDouble(key, value)
                is JSONObject -> putBundle(key, convertToBundle(value))
                JSONObject.NULL -> putString(key, null)
                else -> putString(key, value.toString())
            }
        }
    }
}

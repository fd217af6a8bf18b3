package com.callalin.core_ktx.core.extensions

import android.util.Base64
import org.json.JSONObject

/** Base64 without line breaks. */
fun ByteArray.base64EncodedString(): String = Base64.encodeToString(this, Base64.NO_WRAP)

/** The object's JSON text in Base64 without line breaks. */
fun JSONObject.base64EncodeStr(): String = toString().toByteArray(Charsets.UTF_8).base64EncodedString()

package com.callalin.core_ktx.core.extensions

import android.util.Base64
import android.util.Patterns

/** "{}" for null or empty text. */
fun String?.orEmptyJsonString(): String = if (isNullOrEmpty()) "{}" else this

/** Base64 (any flags' output) to UTF-8 text. */
fun String.base64DecodeStr(): String = String(Base64.decode(this, Base64.DEFAULT), Charsets.UTF_8)

fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/*
 * Throwable error carrying a numeric code, a message, and an optional detail and cause.
 */
package com.callalin.platform.ui.model

class NUIError(
        val code: Int,
        override val message: String,
        val detail: String? = null,
        cause: Throwable? = null
) : Throwable(message, cause)

package com.callalin.datasdk.core

import android.content.Context
import com.callalin.core.android.NXPApplicationManager
import com.callalin.nexonanalyticssdk.NxContextManager

/** The context of the running analytics SDK, else the SDK's application. */
class NPAContextManager private constructor() {
    val context: Context
        get() = NxContextManager.getInstance().context ?: NXPApplicationManager.getInstance()

    companion object {
        private val instance = NPAContextManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

package com.callalin.datasdk.core

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager

object NPALogSendWorker {
    /** The log server's address, from the server settings. */
    @JvmStatic
    fun getDomain(): String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NXLog)
}

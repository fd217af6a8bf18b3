package com.callalin.platform.stat

import kr.co.callalin.npaccount.stats.NXLog

/** The platform's NXLog entry: hands each log on to the account SDK's NXLog. */
object NXPNXLog {
    fun sendNXLog(key: String, json: String) = NXLog.getInstance().sendNXLog(key, json)
}

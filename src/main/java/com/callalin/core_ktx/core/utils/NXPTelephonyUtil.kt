package com.callalin.core_ktx.core.utils

import android.content.Context
import android.telephony.TelephonyManager

/**
 * Mobile country and network codes of the registered network (TelephonyManager.networkOperator,
 * "MCCMNC"); "" when there is none.
 */
object NXPTelephonyUtil {
    private fun networkOperator(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperator.orEmpty()

    @JvmStatic
    fun getMcc(context: Context): String = networkOperator(context).let { if (it.length >= 3) it.substring(0, 3) else "" }

    @JvmStatic
    fun getMnc(context: Context): String = networkOperator(context).let { if (it.length > 3) it.substring(3) else "" }
}

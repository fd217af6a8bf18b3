/*
 * Checks that three ToyLog front ends write to Android's log under one shared tag, each with its
 * level and a bracketed category prefix. Robolectric's ShadowLog records the entries in the order
 * of the calls.
 */
package com.callalin.core

import android.util.Log
import com.callalin.core.toylog.ToyLog
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Authentication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ToyLogTest {
    @Test
    fun allThreeLoggersWriteToAndroidLogWithCategoryAndLevel() {
        com.callalin.core_ktx.core.log.ToyLog.e(Authentication.AUTHENTICATION, "sign-in failed")
        com.callalin.core_ktx.core.log.ToyLog.it(Authentication.AUTHENTICATION, NXPIntegrationTestCode.Logout, "Logout.")
        // The Java it call takes no category, and the expected entry below shows it is logged
        // under COMMON.
        ToyLog.it(NXToyIntegrationTestCode.Maintenance, "cached")
        com.callalin.core.log.ToyLog.d("vk")
        // dd writes at VERBOSE level with no category prefix, as the last expected entry shows.
        ToyLog.dd("detail")

        // Pairing each entry's level with its message lets one list comparison check both the
        // order of the calls and their formatting.
        val logs = ShadowLog.getLogsForTag(com.callalin.core_ktx.core.log.ToyLog.TAG).map { it.type to it.msg }
        assertEquals(
            listOf(
                Log.ERROR to "[AUTHENTICATION] sign-in failed",
                Log.INFO to "[AUTHENTICATION] [IT:Logout] Logout.",
                Log.INFO to "[COMMON] [IT:Maintenance] cached",
                Log.DEBUG to "[COMMON] vk",
                Log.VERBOSE to "detail",
            ), logs
        )
    }

    @Test
    fun javaSetSendToServerReachesTheKotlinLogger() {
        ToyLog.setSendToServer(true)
        assertTrue(com.callalin.core_ktx.core.log.ToyLog.isSendToServer)
        // The flag lives on a shared logger object, so it is reset here to keep it from carrying
        // into later tests.
        ToyLog.setSendToServer(false)
    }
}

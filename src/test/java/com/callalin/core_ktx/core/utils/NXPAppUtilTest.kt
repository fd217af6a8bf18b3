/*
 * Checks the manifest meta-data readers, toast queuing and posting work to the main thread, all on
 * Robolectric's application and main looper. setMetaData swaps the package's meta-data bundle
 * through the shadow package manager, so the readers see new values without a manifest change.
 */
package com.callalin.core_ktx.core.utils

import android.os.Bundle
import android.os.Looper
import android.widget.Toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NXPAppUtilTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun setMetaData(bundle: Bundle) {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData = bundle
    }

    @Test
    fun serviceKeyPiecesAndFallbacksComeFromTheManifestMetaData() {
        // The service key is split at dots: piece 0 gives the service id, 1 the client id, 2 the
        // game id and 3 the analytics service id.
        val key = Bundle().apply { putString("com.callalin.platform.ServiceKey", "2003.NDg1MaY5dDUz.toy.77") }
        assertEquals("2003", key.serviceID)
        assertEquals("NDg1MaY5dDUz", key.clientID)
        assertEquals("toy", key.gameID)
        assertEquals("77", key.analyticsServiceID)
        // Without a service key, serviceID falls back to NPAServiceID and drops its NPA_ prefix;
        // with neither, or with an empty piece, it throws IllegalArgumentException.
        assertEquals("1003", Bundle().apply { putString("NPAServiceID", "NPA_1003") }.serviceID)
        assertThrows(IllegalArgumentException::class.java) { Bundle().serviceID }
        assertThrows(IllegalArgumentException::class.java) { NXPApplicationInfoUtil.getValueOfServiceKeyAtIndex("2003..toy", 1) }
    }

    @Test
    fun typedMetaDataReadsAndTheInAppAccountLimit() {
        // The limit reads 3 before any meta-data is set, and 5 once InAppChangeAccountCount is set
        // to 5.
        assertEquals(3, NXPApplicationInfoUtil.getInAppChangeAccountCount(context))
        setMetaData(Bundle().apply { putInt("InAppChangeAccountCount", 5) })
        assertEquals(5, NXPApplicationInfoUtil.getInAppChangeAccountCount(context))
        assertEquals(context.packageName, NXPPackageUtil.getApplicationId(context))
        assertEquals(34, NXPPackageUtil.getTargetSdkVersion(context))
    }

    @Test
    fun toastsQueueOneAfterAnother() {
        NXPToastUtil.show(context, "first")
        NXPToastUtil.show(context, "second", Toast.LENGTH_LONG)
        shadowOf(Looper.getMainLooper()).idle()
        // After the first idle only the first toast is shown; the second appears only once the
        // looper has been advanced 2.6 seconds.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("first", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("second", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun workFromABackgroundThreadRunsOnTheMainThread() {
        var ranOnMain = false
        // join waits for the thread, yet ranOnMain is still false: the work was posted to the main
        // looper and runs only at the idle below.
        Thread { NXPActivityUtil.runOnUiThread { ranOnMain = Looper.myLooper() == Looper.getMainLooper() } }.apply { start(); join() }
        assertFalse(ranOnMain)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ranOnMain)
    }
}

/*
 * Records which app-test features are enabled, read once at construction from the service's usage
 * settings. Streaming also requires the WebRTC screen capturer class to be on the classpath.
 */
package kr.co.callalin.npaccount.methinks

import com.callalin.core.toylog.ToyLog
import com.callalin.platform.ui.service.NUIService

internal class MTKUsage {
    val useStreaming: Boolean
    val useSurvey: Boolean
    val useScreenshot: Boolean

    init {
        val methinksUsage = NUIService.getInstance().methinksUsage

        useStreaming = methinksUsage.canStreaming() && isRTCEnabled()
        useSurvey = methinksUsage.canSurvey()
        useScreenshot = methinksUsage.canScreenshot()
    }

    fun serviceAvailable(): Boolean {
        // True if any feature is on. For example, streaming allowed but RTC absent, with survey
        // and screenshot off, gives false.
        return (useStreaming || useSurvey || useScreenshot)
    }

    /**
     * mTK RTC enabled check
     */
    private fun isRTCEnabled(): Boolean {
        try {
            Class.forName("org.webrtc.ScreenCapturerAndroid")
        } catch (e: Exception) {
            ToyLog.d("Methinks sdk RTC not found")
            return false
        }
        return true
    }
}

/*
 * Session observer that initializes the app-test manager with the current user's credentials on
 * every session change or update. The outcome is recorded in isReady, which MTKSDK uses to gate
 * its calls. Each attempt rebuilds the feature flags and rereads the service id, server URL and
 * environment from the application config, so current values are always used.
 */
package kr.co.callalin.npaccount.methinks

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.toylog.ToyLog

import io.methinks.apptest.NexonGSMTKManager

internal class MTKToySessionManager: NXPToySessionObserver {
    /**
     * auth가 로그인 중인가
     */
    var isReady: Boolean = false
        private set

    override fun onChange(session: NXToySession?) {
        login(session)
    }

    override fun onUpdate(session: NXToySession) {
        login(session)
    }

    private fun login(
        session: NXToySession?
    ) {
        // Built fresh on each attempt, so feature flags reflect the current service settings.
        val config = MTKUsage()

        val serviceId = getServiceId()
        val guid = session?.userId
        val npToken = session?.nptoken
        val server = getServerURL()
        val env = getEnv()

        // The token is masked in the log, which shows only whether it is empty.
        ToyLog.dd("MTKSDK - toyInitialize (serviceId : $serviceId, guid : $guid, npToken : ${if (npToken.isNullOrEmpty()) "(empty)" else "(hidden)"}, serverURL : $server, methinksUsage : $config, environment : $env)")

        // A missing user id, token or service id, or no enabled feature, marks the manager not
        // ready. This stops MTKSDK from forwarding until a later session qualifies.
        if (guid.isNullOrEmpty() || npToken.isNullOrEmpty() || serviceId.isEmpty() || !config.serviceAvailable()) {
            isReady = false
            return
        }

        // Called again on every qualifying change or update; nothing here checks whether the
        // values differ from the last call.
        NexonGSMTKManager.toyInitialize(
            serviceId = serviceId,
            guid = guid,
            npToken = npToken,
            serverURL = server,
            useWebRTCStreaming = config.useStreaming,
            useSurvey = config.useSurvey,
            useScreenshotQuest = config.useScreenshot,
            environment = env
        )

        isReady = true
    }

    /**
     * serviceId를 얻어오는 함수
     */
    private fun getServiceId(): String {
        return NXPApplicationConfigManager.getInstance().serviceId
    }

    private fun getServerURL(): String {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Methinks)
    }

    private fun getEnv(): String {
        // Only Live maps to "prod"; every other environment is sent as "debug".
        return when (NXPApplicationConfigManager.getInstance().serverEnvironment) {
            NXPApplicationConfigInterface.ServerEnvironment.Live -> "prod"
            else -> "debug"
        }
    }
}

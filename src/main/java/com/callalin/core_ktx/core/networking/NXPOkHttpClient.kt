/*
 * Configures an OkHttp client that logs traffic headers and adds game and session identity
 * headers, plus the headers of the given NXPRequest, to every request. The builder comes from
 * newBuilder() when the object is constructed, and callers get the configured client from build().
 * The interceptor reads the singletons each time a request runs, so the headers reflect the
 * session state when the call is made rather than when the client was built.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.platform.games.GameIdentifiers
import com.callalin.platform.games.Games
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

class NXPOkHttpClient(nxpRequest: NXPRequest) : OkHttpClient() {

    /**
     * HEADERS level logs request and response lines and headers but no bodies. This interceptor is
     * added first, so it sees each request before the identity headers are attached.
     */
    private val networkLogger = HttpLoggingInterceptor { message -> ToyLog.dd("NXPOkHttpClient HttpLoggingInterceptor : " + message) }.apply { level = HttpLoggingInterceptor.Level.HEADERS }

    /**
     * retryOnConnectionFailure(false) means a failed connection attempt surfaces to the caller and
     * is not retried.
     */
    private val builder = newBuilder()
        .connectTimeout(60L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .addInterceptor(networkLogger)
        .addInterceptor(Interceptor { chain ->
            chain.request().newBuilder().run {

                val gameIdentifiers: GameIdentifiers = Games.getInstance()
                val credential: NXPAuthRequestCredential = NXToySessionManager.getInstance().authRequestCredential
                val serviceID: String = NXPApplicationConfigManager.getInstance().serviceId

                // A null identifier becomes an empty string, so all six headers are always sent.
                addHeader("gid", serviceID)
                addHeader("guid", credential.guid ?: "")
                addHeader("gsid", gameIdentifiers.nxcmdServerID ?: "")
                addHeader("gcid", gameIdentifiers.characterID ?: "")
                addHeader("world_id", gameIdentifiers.worldID ?: "")
                addHeader("channel_id", gameIdentifiers.channelID ?: "")

                // addHeader appends, so a key in nxpRequest.headers that matches one of the
                // headers above is sent twice rather than replacing it.
                nxpRequest.headers?.let {
                    for ((key, value) in it) {
                        addHeader(key, value.toString())
                    }
                }

                // Inside run the receiver is the Request.Builder, so build() here makes the
                // Request, not the client.
                return@run chain.proceed(build())
            }
        }
    )

    /**
     * Each call builds a new client from the same shared builder.
     */
    internal fun build(): OkHttpClient = builder.build()
}

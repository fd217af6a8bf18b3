/*
 * Exercises the request managers from end to end against GameServerStandIn: Bolt token renewal,
 * consent caching, push token registration, mapping of error answers, failed connections and
 * timeouts. Suspending execute calls run inside runBlocking, while the callback form goes through
 * enqueue, which idles the main looper until the callback has stored resultOf. setUp starts the
 * server before each test and tearDown stops it. Probe reaches any path under /Test with no
 * values, and CachedAgreement builds an agreement read on the consent cache base class.
 */
package com.callalin.core_ktx.core.networking

import android.os.Looper
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.request.NXPInitializeRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.response.NXPInitializeResponse
import com.callalin.core_ktx.core.networking.rpcs.coupon.NXPCouponRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceErrorCode
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request.NXPGetConsentPopupRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request.NXPSendUserConsentRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request.NXPUserConsentCacheableRequestBase
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPUserConsentResponse
import com.callalin.core_ktx.core.networking.rpcs.push.NXPPushRequestManager
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.push.response.NXPTokenResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampRequestManager
import com.callalin.server.BoltEndpoints
import com.callalin.server.GameServerStandIn
import kotlinx.coroutines.runBlocking
import kr.co.callalin.npaccount.auth.AuthErrorCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NXPNetworkingTest {
    /**
     * Set by setUp from GameServerStandIn.start; tests read server.calls for the requests it
     * received and register canned answers with server.on.
     */
    private lateinit var server: GameServerStandIn

    /** A plain request to a path of the stand-in, for the managers' error rules. */
    private class Probe(override val path: String) : NXPRequest {
        /**
         * Every probe path is resolved under /Test, so Probe("/plain500") reaches the handler
         * registered for /Test/plain500.
         */
        override val baseUrl = GameServerStandIn.get().baseUrl() + "/Test"
        override val requestValues: Map<String, Any?>? = null
    }

    /** The agreement request with the consent cache (the tree has the cache base, no request of it). */
    private class CachedAgreement(gid: String, guid: String, placementCode: String) :
        NXPUserConsentCacheableRequestBase(guid, placementCode) {
        override val httpMethod = NXPHttpMethod.GET
        /**
         * The base class also gets guid and placementCode, and the consent test sends two of these
         * requests with the same values and expects only one of them to reach the server.
         */
        override val path = "/user-meta/consent-popup/guid/$guid/agreement"
        override val requestValues: Map<String, Any?> = mapOf("gid" to gid, "placement-code" to placementCode)
    }

    @Before
    fun setUp() {
        server = GameServerStandIn.start()
    }

    @After
    fun tearDown() {
        GameServerStandIn.stop()
    }

    /**
     * Replaces the session with one holding the given user id and token, so the following Bolt
     * request starts from this token.
     */
    private fun signIn(userId: String, token: String) =
        NXToySessionManager.getInstance().onUpdateSession(NXToySession(userId = userId, nptoken = token))

    /** Enqueues and idles the main looper until the callback has the result. */
    private fun <T : NXPResponse> enqueue(manager: NXPNetworkManager, request: NXPRequest, type: Class<T>): Result<T> {
        // The callback only stores the result; the loop below has to drive the main looper for it
        // to run.
        manager.enqueue(request, type, object : NXPNetworkCallback<T> {
            override fun onResponse(result: Result<T>) {
                resultOf = result
            }
        })
        // Waits at most 30 seconds; if the callback never comes, resultOf stays null and the cast
        // below throws.
        val deadline = System.currentTimeMillis() + 30_000
        while (resultOf == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        @Suppress("UNCHECKED_CAST")
        val result = resultOf as Result<T>
        // Cleared so that the next enqueue in the same test waits for its own callback instead of
        // returning the previous result.
        resultOf = null
        return result
    }

    /**
     * Shared between enqueue and its callback and holds one result at a time, so enqueue calls
     * must not overlap.
     */
    private var resultOf: Result<*>? = null

    @Test
    fun boltEnterToySendsEncryptedBodyAndRenewsAnExpiredToken() = runBlocking {
        signIn("1001", "old-token")
        // Marks the signed-in token as expired, so the first enterToy is answered as expired and
        // the manager has to get a new token.
        BoltEndpoints.expiredTokens.add("old-token")
        val updates = mutableListOf<String>()
        // Records each token update as guid:npToken, so the test can count the renewals and check
        // the new token.
        NXPToyTokenEventPublisherImpl.addToyTokenUpdateEventObserver(object : NXPToyTokenUpdateEvent {
            override fun onUpdateToken(guid: String?, npToken: String) { updates += "$guid:$npToken" }
            override fun onDeleteToken(guid: String?, npToken: String) {}
        })

        val result = NXPBoltRequestManager().execute(NXPInitializeRequest(mnc = 5, mcc = 450), NXPInitializeResponse::class.java)

        assertTrue(result.toString(), result.isSuccess)
        assertEquals(0, result.getOrThrow().errorCode)
        val paths = server.calls.map { it.path }
        // The expected order is enterToy with the old token, createNPToken to renew it, then
        // enterToy again.
        assertEquals(listOf("/Bolt/sdk/enterToy.nx", "/Bolt/sdk/createNPToken.nx", "/Bolt/sdk/enterToy.nx"), paths)
        // The first byte of the body is not an opening brace, so the body was not sent as a plain
        // JSON object.
        assertNotEquals('{'.code.toByte(), server.calls.first().body.first())
        assertEquals(1, updates.size)
        // Exactly one update is reported, under guid 1001 (the user id given to signIn), with a
        // token starting np1001-.
        assertTrue(updates[0], updates[0].startsWith("1001:np1001-"))
    }

    @Test
    fun aTokenStillExpiredAfterRenewalIsReportedAfterOneRetry() = runBlocking {
        signIn("1001", "old-token2")
        // Expires the old token and np1001-1 through np1001-20, names shaped like the renewed
        // token of the first test, so the retried call still meets an expired token.
        val expired = listOf("old-token2") + (1..20).map { "np1001-$it" }
        BoltEndpoints.expiredTokens.addAll(expired)
        try {
            val result = NXPBoltRequestManager().execute(NXPInitializeRequest(mnc = 5, mcc = 450), NXPInitializeResponse::class.java)

            // The expired-token code comes back inside a successful Result rather than as a
            // failure, after just two enterToy calls: the first one and a single retry.
            assertEquals(AuthErrorCode.TokenExpired.value, result.getOrThrow().errorCode)
            assertEquals(2, server.calls.count { it.path == "/Bolt/sdk/enterToy.nx" })
        } finally {
            // Removed in finally so the added entries do not reach later tests even when an
            // assertion fails.
            BoltEndpoints.expiredTokens.removeAll(expired)
        }
    }

    @Test
    fun consentIsSentThenReadOnceAndServedFromTheCache() = runBlocking {
        val inface = NXPInfaceRequestManager()
        // Sends an agreement first, so the popup read that follows reports Agree along with
        // contents in the requested ko language.
        val sent = inface.execute(NXPSendUserConsentRequest("g1", "2002", "pc1", true), NXPUserConsentResponse::class.java)
        assertEquals(NXPUserConsentAgreementStatus.Agree, sent.getOrThrow().agreementStatus)
        val popup = inface.execute(NXPGetConsentPopupRequest("g1", "pc1", "2002", null, "ko"), NXPGetConsentPopupResponse::class.java)
        assertEquals("ko", popup.getOrThrow().contents_info?.language)
        assertEquals(NXPUserConsentAgreementStatus.Agree, popup.getOrThrow().agreementStatus)

        // Counts the calls made so far; of the two cached agreement reads that follow, only the
        // first may reach the server.
        val calls = server.calls.size
        val first = enqueue(inface, CachedAgreement("g1", "2002", "pc1"), NXPGetConsentPopupResponse::class.java)
        val second = enqueue(inface, CachedAgreement("g1", "2002", "pc1"), NXPGetConsentPopupResponse::class.java)
        assertEquals(NXPUserConsentAgreementStatus.Agree, first.getOrThrow().agreementStatus)
        assertEquals(NXPUserConsentAgreementStatus.Agree, second.getOrThrow().agreementStatus)
        assertEquals(calls + 1, server.calls.size)
    }

    @Test
    fun pushTokenIsRegisteredForTheNpToken() = runBlocking {
        val result = NXPPushRequestManager().execute(NXPTokenRequest("svc", "push-1", "np-9", "KR", "ko"), NXPTokenResponse::class.java)
        assertEquals("np-9", result.getOrThrow().result.npToken)
    }

    @Test
    fun errorBodiesAndStatusesBecomeNXPErrors() = runBlocking {
        // Four answers: a plain-text 500, a 200 whose body is not JSON, a 400 with code, message
        // and detail at the top level, and a 401 with them nested under error.
        server.on("GET", "/Test/plain500") { GameServerStandIn.Answer(500, "oops".toByteArray()) }
        server.on("GET", "/Test/notjson") { GameServerStandIn.Answer(200, "<html>".toByteArray()) }
        server.on("GET", "/Test/coupon") { GameServerStandIn.Answer.json(400, mapOf("code" to 3101, "message" to "used coupon", "detail" to "C-1")) }
        server.on("GET", "/Test/gateway") { GameServerStandIn.Answer.json(401, mapOf("error" to mapOf("code" to 1, "message" to "no auth", "detail" to "token"))) }

        // Each failure arrives as a failed Result whose exception is an NXPError; the cast throws
        // otherwise.
        fun error(result: Result<*>) = result.exceptionOrNull() as NXPError
        val common = CommonRequestManager()
        // CommonRequestManager maps the 500 to the toy-server internal error code and the
        // unparsable 200 body to PARSE_ERR1.
        assertEquals(NXPErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.code, error(common.execute(Probe("/plain500"), NXPResponseBase::class.java)).errorCode)
        assertEquals(NXPErrorCode.PARSE_ERR1.code, error(common.execute(Probe("/notjson"), NXPResponseBase::class.java)).errorCode)
        // The coupon manager takes the code and text from the body's top level, and the stamp
        // manager reads detail from the same body.
        val coupon = error(NXPCouponRequestManager().execute(Probe("/coupon"), NXPResponseBase::class.java))
        assertEquals(3101, coupon.errorCode)
        assertEquals("used coupon", coupon.errorText)
        val stamp = error(NXPStampRequestManager().execute(Probe("/coupon"), NXPResponseBase::class.java))
        assertEquals("C-1", stamp.errorDetail)
        // The inface manager reads the nested error object, and the test expects the 401 to become
        // its Unauthorized code.
        val gateway = error(NXPInfaceRequestManager().execute(Probe("/gateway"), NXPResponseBase::class.java))
        assertEquals(NXPInfaceErrorCode.Unauthorized.code, gateway.errorCode)
    }

    @Test
    fun failedConnectionsAreRetriedThenReported() {
        val probe = Probe("/any")
        // With the server stopped before the request, nothing is listening, so the attempt cannot
        // connect and ends as NETWORK_CONNECTION_LOST.
        GameServerStandIn.stop()
        val result = enqueue(CommonRequestManager(), probe, NXPResponseBase::class.java)
        assertEquals(NXPErrorCode.NETWORK_CONNECTION_LOST.code, (result.exceptionOrNull() as NXPError).errorCode)
    }

    @Test
    fun aSlowServerGivesATimeout() = runBlocking {
        // The handler holds its answer for 11 seconds, which the test expects to outlast the
        // manager's wait and give NETWORK_TIMEOUT.
        server.on("GET", "/Test/slow") { Thread.sleep(11_000); GameServerStandIn.Answer(200, ByteArray(0)) }
        val result = CommonRequestManager().execute(Probe("/slow"), NXPResponseBase::class.java)
        assertEquals(NXPErrorCode.NETWORK_TIMEOUT.code, (result.exceptionOrNull() as NXPError).errorCode)
    }
}

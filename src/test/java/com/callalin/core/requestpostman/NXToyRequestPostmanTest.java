/*
 * Drives the request postman end to end against a local test server started for each test. It
 * checks bolt encryption and headers, how a 404 or an unreachable or dropped connection maps to
 * error codes, and two caches. NXPRequestPostmanCache is tested with fake requesters, and the bolt
 * cache is tested against the server. The server URL override is a system property, so each test
 * that changes it puts the server's base URL back.
 */
package com.callalin.core.requestpostman;

import static com.callalin.core.requestpostman.PostmanTestSupport.post;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.cache.NXPBoltRequestPostmanCache;
import com.callalin.core.requestpostman.cache.NXPRequestPostmanCache;
import com.callalin.core.requestpostman.cache.interfaces.NXPCachePolicyInterface;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.ToyPostmanEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.request.NXPGetUrlCallSettingsRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;

@RunWith(RobolectricTestRunner.class)
public class NXToyRequestPostmanTest {
    /**
     * The server records every call it receives, in order, in its calls list.
     */
    private GameServerStandIn server;

    @Before
    public void setUp() {
        server = GameServerStandIn.start();
        // Every request in these tests carries this signed-in user, with user id 4242.
        signIn(1, "4242", "token-a");
    }

    @Test
    public void boltRequestIsEncryptedAndItsAnswerParsedIntoTheResultClass() throws Exception {
        // Only postman-a is registered, so the request below asks for one known placement and one
        // unknown one.
        ToyPostmanEndpoints.URL_CALL_SETTINGS.put("postman-a", Map.of("placementId", "postman-a", "url", "https://a.example", "type", "TYPE_BROWSER"));
        // The server's call list may already hold earlier calls, so this index marks the first
        // call made by this test.
        int before = server.calls.size();

        NXToyResult result = post(new NXPGetUrlCallSettingsRequest(Arrays.asList("postman-a", "postman-none")));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        NXPGetUrlCallSettingsResult settings = (NXPGetUrlCallSettingsResult) result;
        // The unknown placement is left out of the parsed result.
        assertEquals(1, settings.result.urlCallSettings.size());
        assertEquals("https://a.example", settings.result.urlCallSettings.get(0).url);
        GameServerStandIn.Call call = server.calls.get(before);
        assertEquals("4242", call.header("x-toy-npsn"));
        assertEquals("NPSN", call.header("x-toy-crypto"));
        // The body is encrypted, so the request's field name does not appear in plain text.
        assertFalse(new String(call.body, StandardCharsets.UTF_8).contains("placementIds"));
    }

    @Test
    public void httpErrorAndUnreachableServerGiveTheirCodes() throws Exception {
        NXToyBoltRequest missing = new NXToyBoltRequest(new NXPAuthRequestCredential("4242", "t"), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        missing.setMethod(NXToyRequestMethod.POST);
        missing.addPathToHttpURL("/sdk/noSuchEndpoint.nx");
        NXToyResult httpError = post(missing);
        // The server's 404 for an unknown path maps to TOYSERVER_INTERNAL_SERVER_ERROR, with the
        // status kept in the detail text.
        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), httpError.errorCode);
        assertTrue(httpError.errorDetail.contains("404"));

        // Nothing listens on loopback port 1, so the connection fails.
        System.setProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE, "http://127.0.0.1:1");
        try {
            NXToyResult unreachable = post(new NXPGetUrlCallSettingsRequest(Arrays.asList("postman-a")));
            assertEquals(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), unreachable.errorCode);
            // A failed request still yields the request's own result class, carrying the error
            // code.
            assertTrue(unreachable instanceof NXPGetUrlCallSettingsResult);
        } finally {
            System.setProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE, server.baseUrl());
        }
    }

    @Test
    public void connectionDroppedWhileTheAnswerIsReadGivesNetworkUnavailable() throws Exception {
        // Port 0 picks a free port, and the socket listens only on loopback.
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket socket = dropping.accept()) {
                    InputStream in = socket.getInputStream();
                    String head = "";
                    // The loop reads the request head one byte at a time until the blank line that
                    // ends the headers.
                    for (int b; !head.endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) head += (char) b;
                    int at = head.toLowerCase().indexOf("content-length:");
                    // The offset 15 skips the "content-length:" text, and reading the body lets
                    // the client finish sending before the answer goes out.
                    if (at >= 0) in.readNBytes(Integer.parseInt(head.substring(at + 15, head.indexOf('\r', at)).trim()));
                    // The answer promises 100 bytes, sends 5, and then the socket closes, so the
                    // client's read of the body falls short.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"err".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            });
            answer.start();
            System.setProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE, "http://127.0.0.1:" + dropping.getLocalPort());
            try {
                NXToyResult dropped = post(new NXPGetUrlCallSettingsRequest(Arrays.asList("postman-a")));
                assertEquals(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), dropped.errorCode);
            } finally {
                System.setProperty(NXPApplicationConfigManager.SERVER_URL_OVERRIDE, server.baseUrl());
                // The join is capped at 5 seconds, so a stuck thread cannot hang the test.
                answer.join(5000);
            }
        }
    }

    @Test
    public void cacheKeepsSuccessesByKeyAndFollowsARequestsPolicy() {
        List<String> sent = new ArrayList<>();
        List<Integer> delivered = new ArrayList<>();
        // Both requesters answer at once without any network, and the sent list records which one
        // actually ran.
        NXPRequestPostmanCache.Requester failing = (request, listener) -> {
            sent.add("failing");
            listener.onComplete(new NXToyResult(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), "x"));
        };
        NXPRequestPostmanCache.Requester succeeding = (request, listener) -> {
            sent.add("succeeding");
            listener.onComplete(new NXToyResult());
        };
        // This request implements no cache policy.
        NXToyBoltRequest plain = new NXToyBoltRequest(null, null, null);

        NXPRequestPostmanCache.postRequest(plain, "cache-key", failing, r -> delivered.add(r.errorCode));
        NXPRequestPostmanCache.postRequest(plain, "cache-key", succeeding, r -> delivered.add(r.errorCode));
        NXPRequestPostmanCache.postRequest(plain, "cache-key", failing, r -> delivered.add(r.errorCode));
        assertEquals(Arrays.asList("failing", "succeeding"), sent);
        // Trace: the first call fails, so nothing is cached and the error is delivered. The second
        // succeeds and is cached. The third is answered from that cache with code 0, and its
        // requester never runs.
        assertEquals(Arrays.asList(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), 0, 0), delivered);

        class Expiring extends NXToyBoltRequest implements NXPCachePolicyInterface {
            Expiring() {
                super(null, null, null);
            }

            @Override
            public int getCacheExpiryDate() {
                return 60;
            }

            @Override
            public boolean shouldSaveCache(NXToyResult toyResult) {
                return true;
            }
        }
        // The second block uses its own key, so the entry cached above does not interfere.
        sent.clear();
        NXPRequestPostmanCache.postRequest(new Expiring(), "policy-key", failing, r -> { });
        NXPRequestPostmanCache.postRequest(new Expiring(), "policy-key", succeeding, r -> { });
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        NXPRequestPostmanCache.postRequest(new Expiring(), "policy-key", succeeding, r -> { });
        // Only the first two calls reach a requester, so the third is answered without sending.
        assertEquals(Arrays.asList("failing", "succeeding"), sent);
    }

    @Test
    public void boltCacheSendsOneRequestPerKey() throws Exception {
        ToyPostmanEndpoints.URL_CALL_SETTINGS.put("postman-b", Map.of("placementId", "postman-b", "url", "https://b.example", "type", "TYPE_WEB_VIEW"));
        int before = server.calls.size();
        for (int i = 0; i < 2; i++) {
            AtomicReference<NXToyResult> result = new AtomicReference<>();
            // result::set stores the result, and await polls for it.
            NXPBoltRequestPostmanCache.getInstance().postRequest(new NXPGetUrlCallSettingsRequest(Arrays.asList("postman-b")), "bolt-key", result::set);
            assertEquals(0, PostmanTestSupport.await(result).errorCode);
        }
        // Both posts share one key, so the server sees only one call.
        assertEquals(before + 1, server.calls.size());
    }
}

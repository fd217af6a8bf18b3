/*
 * Holds a GET's settings and, in builder(), turns them into an NPARequest with the merged headers.
 */
package kr.co.callalin.npaccount.stats.analytics.network.request;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.network.NPARequest;

/** A GET with optional headers and an optional "Authorization: bearer token" header. */
public class NPARequestGet {
    private final String url;
    private final Map<String, String> headers;
    private final String bearer;
    private final String accessToken;

    public NPARequestGet(String url, Map<String, String> headers, String bearer, String accessToken) {
        this.url = url;
        this.headers = headers;
        this.bearer = bearer;
        this.accessToken = accessToken;
    }

    public NPARequest builder() throws MalformedURLException {
        // Copies the caller's headers, so adding Authorization never changes the map passed in.
        Map<String, String> all = headers == null ? new HashMap<>() : new HashMap<>(headers);
        // Both parts must be non-null, or no Authorization header is sent; for example bearer
        // "Bearer" and token "abc" give "Bearer abc".
        if (bearer != null && accessToken != null) {
            all.put("Authorization", bearer + " " + accessToken);
        }
        return new NPARequest("GET", new URL(url), all, null);
    }
}

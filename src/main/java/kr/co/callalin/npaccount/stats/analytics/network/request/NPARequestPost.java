/*
 * Turns a URL and JSON text into a POST NPARequest with no extra headers; a malformed URL throws
 * from builder(), not from the constructor.
 */
package kr.co.callalin.npaccount.stats.analytics.network.request;

import java.net.MalformedURLException;
import java.net.URL;

import kr.co.callalin.npaccount.stats.analytics.network.NPARequest;

/** A POST of JSON data. */
public class NPARequestPost {
    private final String url;
    private final String data;

    public NPARequestPost(String url, String data) {
        this.url = url;
        this.data = data;
    }

    public NPARequest builder() throws MalformedURLException {
        return new NPARequest("POST", new URL(url), null, data);
    }
}

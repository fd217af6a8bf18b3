/*
 * On call() it opens the connection, sets method, timeouts, JSON content type and extra headers,
 * writes an optional UTF-8 body, then reads the answer. NPARequestGet and NPARequestPost build
 * instances; being a Callable, it can be submitted to an executor.
 */
package kr.co.callalin.npaccount.stats.analytics.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

/** One HTTP exchange; answers null when the server cannot be reached. */
public class NPARequest implements Callable<NPAResponse> {
    private final String method;
    private final URL url;
    private final Map<String, String> headers;
    private final String body;

    public NPARequest(String method, URL url, Map<String, String> headers, String body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public NPAResponse call() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            // The same NPANetwork.TIME_OUT limits both connecting and reading.
            connection.setConnectTimeout(NPANetwork.TIME_OUT);
            connection.setReadTimeout(NPANetwork.TIME_OUT);
            // Set before the caller's headers, so a Content-Type entry in headers replaces it.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // Output is enabled only when there is a body, so a GET with a null body writes
                // nothing.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, which may be null; read then
            // gives a null body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new NPAResponse(code, read(in));
        } catch (IOException e) {
            NPALogger.e("NPARequest " + method + " " + url + " : " + e.getMessage());
            // Timeouts and write failures also end here as null, so a null result does not tell
            // them apart; callers must check for null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}

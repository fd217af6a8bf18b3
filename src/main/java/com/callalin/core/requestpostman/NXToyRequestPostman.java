/*
 * Turns an NXToyRequest into an OkHttp call, sends it asynchronously and reports one NXToyResult
 * for it to the listener on the main thread. postRequest builds the HTTP request from the
 * request's URL, headers and body. On OkHttp's callback thread, readResult reads a response, or an
 * IOException is mapped to an error code. deliver then converts the outcome to the request's
 * result class, stamps its tag and posts it. One client and one main-thread handler serve every
 * call.
 */
package com.callalin.core.requestpostman;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends NXToyRequests with OkHttp on its background threads and hands each result to the listener
 * on the main thread. A failed connection gives NETWORK_UNAVAILABLE, a timeout NETWORK_TIMEOUT, an
 * HTTP error status TOYSERVER_INTERNAL_SERVER_ERROR and an answer that can't be read PARSE_ERR1.
 */
public class NXToyRequestPostman {
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Shared by all requests: connecting may take 15 seconds and each read 30 before the call
     * fails with a timeout.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main looper, so listener callbacks never run on OkHttp's threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The anonymous-class form of NXToyRequestListener. */
    public interface OnCompletedRequest extends NXToyRequestListener {
        void onCompletedRequest(NXToyResult result);

        @Override
        default void onComplete(NXToyResult result) {
            onCompletedRequest(result);
        }
    }

    /**
     * Holds the single instance, created on the first getInstance call; class initialization makes
     * that happen once across threads.
     */
    private static class LazyHolder {
        private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    }

    public static NXToyRequestPostman getInstance() {
        return LazyHolder.instance;
    }

    public void postRequest(NXToyRequest request, NXToyRequestListener listener) {
        Request.Builder builder = new Request.Builder().url(request.getURL());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // Only POST carries a body, and a GET is sent without one. The crypto header is set only
        // when the request has a request crypto type, so it picks octet-stream for encrypted bytes
        // and JSON otherwise.
        if (request.getMethod() == NXToyRequestMethod.POST) {
            byte[] body = request.getBody();
            boolean encrypted = request.getHeaders().containsKey(NXToyRequest.HEADER_CRYPTO);
            builder.post(RequestBody.create(body == null ? new byte[0] : body, encrypted ? OCTET_STREAM : JSON));
        }
        ToyLog.d("postRequest " + request.getMethod() + " " + request.getURL());
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts surface as InterruptedIOException (SocketTimeoutException is one); any
                // other IOException counts as no network. String.valueOf turns a null message into
                // the text "null".
                NXToyErrorCode code = e instanceof InterruptedIOException ? NXToyErrorCode.NETWORK_TIMEOUT : NXToyErrorCode.NETWORK_UNAVAILABLE;
                deliver(request, listener, new NXToyResult(code.getCode(), "network error", String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response once the body is read; an IOException
                // while reading is passed to onFailure and reported as a network error.
                try (Response answer = response) {
                    deliver(request, listener, readResult(request, answer));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * A non-2xx status gives a server error with the status in errorDetail, e.g. "HTTP 503 Service
     * Unavailable". Otherwise the body is decoded; text that can't be decoded, a parse exception
     * or a null parse all give PARSE_ERR1 with the text as detail.
     */
    private NXToyResult readResult(NXToyRequest request, Response response) throws IOException {
        if (!response.isSuccessful()) {
            return new NXToyResult(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), "server error",
                    "HTTP " + response.code() + " " + response.message());
        }
        String json = request.decodeAnswer(response.body().bytes());
        NXToyResult result = null;
        try {
            result = json == null ? null : NXJsonUtil.fromObject(json, request.getResultClass());
        } catch (RuntimeException e) {
            ToyLog.e("postRequest parse error: " + e.getMessage());
        }
        return result != null ? result : new NXToyResult(NXToyErrorCode.PARSE_ERR1.getCode(), "parse error", String.valueOf(json));
    }

    private void deliver(NXToyRequest request, NXToyRequestListener listener, NXToyResult answer) {
        // An error made here is handed on as the request's own result class, which its listener casts to.
        NXToyResult result = request.getResultClass().isInstance(answer) ? answer
                : NXJsonUtil.fromObject(NXJsonUtil.toDefaultJsonString(answer), request.getResultClass());
        // Overwrites any tag the server's JSON held, so the result names the request it answers.
        result.requestTag = request.getRequestTag();
        ToyLog.d("postRequest result " + result);
        if (listener != null) {
            mainHandler.post(() -> listener.onComplete(result));
        }
    }
}

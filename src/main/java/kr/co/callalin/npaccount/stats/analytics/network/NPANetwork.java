/*
 * Sends HTTP log traffic through one shared background thread, held by a single enum constant.
 * initialize() must run first, because it creates the executor that every request method submits
 * to. getLogInfo and postNxLog build a request, submit it, then block until its response arrives.
 * postNxLogToAsync submits a POST and returns at once, and only logs the outcome. Because the pool
 * has one thread, all submitted requests run one at a time in submission order.
 */
package kr.co.callalin.npaccount.stats.analytics.network;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kr.co.callalin.npaccount.stats.analytics.network.request.NPARequestGet;
import kr.co.callalin.npaccount.stats.analytics.network.request.NPARequestPost;
import kr.co.callalin.npaccount.stats.analytics.util.NPAEmptyUtil;
import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;
import kr.co.callalin.npaccount.stats.analytics.util.NPAStringUtil;

public enum NPANetwork {
    /**
     * The single enum constant gives one process-wide instance, so every caller shares the same
     * executor and init flag.
     */
    INSTANCE;

    /**
     * Here this value only appears in getLogInfo's failure log text; neither get() call passes it
     * as a wait limit.
     */
    public static final int TIME_OUT = 30000;   // 30s
    private ExecutorService executorService;

    // initialize check
    private boolean initFlag;

    public static NPANetwork getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so concurrent first calls cannot create two pools; any later call returns at
     * the flag check.
     */
    public synchronized void initialize() {

        if(initFlag)
            return;

        executorService = Executors.newFixedThreadPool(1);
        initFlag = true;
    }

    public NPAResponse getLogInfo(String url) {
        return getLogInfo(url, null, null);
    }

    public NPAResponse getLogInfo(String url, String apiKey, String apiValue) {
        return getLogInfo(url, apiKey, apiValue, null, null);
    }

    /**
     * Returns the response from an optional single header pair plus bearer data, or null when
     * building, submitting or running the request throws.
     */
    public NPAResponse getLogInfo(String url, String apiKey, String apiValue, String bearer, String accessToken) {

        NPAResponse response = null;

        Future future = null;
        try {
            Map<String, String> map;

            // A header map is built only when apiKey is non-null; apiValue itself may be null.
            if(apiKey != null) {
                map = new HashMap<String, String>() {{
                    put(apiKey, apiValue);
                }};
            } else {
                map = null;
            }

            NPARequest request = new NPARequestGet(url, map, bearer, accessToken).builder();
            future = executorService.submit(request);
            // Blocks the calling thread until the request finishes, including time spent queued
            // behind earlier async posts on the single worker.
            response = (NPAResponse) future.get();

        } catch (Exception e) {
            NPALogger.e(NPAStringUtil.formatWithUSLocale("GetLogInfo(), URL:%s, Failure! %s, timeOut : %d", url, e.getMessage(), TIME_OUT));
        } finally {
            if(future != null) {
                // Once the future has completed, cancel has no effect; if get() threw while the
                // task was still queued or running, this interrupts or discards it.
                future.cancel(true);
            }
        }

        return response;
    }

    /**
     * Returns true only when the POST comes back with status 200; empty input, a null response,
     * any other status or any exception yields false.
     */
    public boolean postNxLog(String data, String domain) {
        if(NPAEmptyUtil.isNullOrEmpty(data) || NPAEmptyUtil.isNullOrEmpty(domain)) {
            return false;
        }

        boolean isResult = false;

        NPALogger.i("postNxLog(), " + "Domain : " + domain + " Log Send Data : " +  data);

        NPAResponse response;
        Future future = null;
        try {
            NPARequest request = new NPARequestPost(domain, data).builder();

            future = executorService.submit(request);

            response = (NPAResponse) future.get();
            if(response == null) {
                NPALogger.e("postNxLog(), Response value null!");
                return false;
            }

            int statusCode = response.getStatusCode();
            if(statusCode == 200) {
                isResult = true;
                NPALogger.d("NxLog was sent Successfully!");
            } else {
                NPALogger.d("Failed to send Log, StatusCode : " + statusCode + "Error : " + response.getBody());
            }

        } catch (NullPointerException e) {
            // NullPointerException is caught separately only to give it its own log text; the
            // result is the same false.
            NPALogger.e("postNxLog(), NullPointException : " + e.getMessage());
            return false;
        } catch (Exception e) {
            NPALogger.e("postNxLog(), Exception : " + e.getMessage());
            return false;
        } finally {
            if(future != null) {
                future.cancel(true);
            }
        }

        return isResult;
    }

    /**
     * Returns before the request is sent; a malformed URL is logged, and no result ever reaches
     * the caller.
     */
    public void postNxLogToAsync(String data, String domain) {
        if(NPAEmptyUtil.isNullOrEmpty(data) || NPAEmptyUtil.isNullOrEmpty(domain)) {
            return;
        }

        NPALogger.i("postNxLogToAsync(), " + "Domain : " + domain + ", Log send data : " + data);

        NPARequest asyncRequest = null;
        try {
            asyncRequest = new NPARequestPost(domain, data).builder();

        } catch (MalformedURLException e) {
            NPALogger.e("NPANetwork.postNxLog(), MalformedURL Exception : " + e.getMessage());
            return;
        }

        // lambda
        NPARequest finalAsyncRequest = asyncRequest;
        executorService.submit(() -> {
            // runnable
            NPAResponse response = finalAsyncRequest.call();
            // A null response is dropped without logging.
            if(response == null) return;

            int statusCode = response.getStatusCode();
            if(statusCode == 200) {
                NPALogger.i("postNxLogToAsync(), Log was sent Successfully!");
            } else {
                NPALogger.e("postNxLogToAsync(), Failed to send Log, StatusCode : " + statusCode + "Error : " + response.getBody());
            }
        });

    }
}

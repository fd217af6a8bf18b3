package com.callalin.core.requestpostman.cache;

import android.os.SystemClock;

import com.callalin.core.requestpostman.cache.interfaces.NXPCachePolicyInterface;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory cache of request results by key. A saved result is handed back without sending the
 * request; otherwise the requester sends it and a result worth saving is kept. By default only
 * successful results are saved, for the life of the process; a request that implements
 * NXPCachePolicyInterface decides itself which ones, and for how many seconds.
 */
public class NXPRequestPostmanCache {
    public interface Requester {
        void request(NXToyRequest request, NXToyRequestListener listener);
    }

    private static final Map<String, Entry> entries = new HashMap<>();

    private static class Entry {
        final NXToyResult result;
        final long expiresAt;

        Entry(NXToyResult result, long expiresAt) {
            this.result = result;
            this.expiresAt = expiresAt;
        }
    }

    public static void postRequest(NXToyRequest request, String key, Requester requester, NXToyRequestListener resultListener) {
        synchronized (entries) {
            Entry entry = entries.get(key);
            if (entry != null && SystemClock.elapsedRealtime() < entry.expiresAt) {
                resultListener.onComplete(entry.result);
                return;
            }
            entries.remove(key);
        }
        requester.request(request, result -> {
            NXPCachePolicyInterface policy = request instanceof NXPCachePolicyInterface ? (NXPCachePolicyInterface) request : null;
            boolean save = policy != null ? policy.shouldSaveCache(result) : result.errorCode == NXToyErrorCode.SUCCESS.getCode();
            if (save) {
                long expiresAt = policy != null ? SystemClock.elapsedRealtime() + policy.getCacheExpiryDate() * 1000L : Long.MAX_VALUE;
                synchronized (entries) {
                    entries.put(key, new Entry(result, expiresAt));
                }
            }
            resultListener.onComplete(result);
        });
    }
}

/*
 * Sends requests through the shared NXToyRequestPostman, with results cached under a key prefixed
 * by this class's simple name.
 */
package com.callalin.core.requestpostman.cache;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;

/**
 * Sends a Bolt request through NXToyRequestPostman with NXPRequestPostmanCache's cache by key.
 */
public class NXPBoltRequestPostmanCache {
    private static final NXPBoltRequestPostmanCache instance = new NXPBoltRequestPostmanCache();

    public static NXPBoltRequestPostmanCache getInstance() {
        return instance;
    }

    public void postRequest(NXToyRequest request, String key, NXToyRequestListener listener) {
        // E.g. key "terms" becomes "NXPBoltRequestPostmanCache/terms", keeping these entries apart
        // from keys other callers pass to NXPRequestPostmanCache. A cache hit calls the listener
        // at once, on the caller's thread.
        NXPRequestPostmanCache.postRequest(request, NXPBoltRequestPostmanCache.class.getSimpleName() + "/" + key,
                (toyRequest, requestListener) -> NXToyRequestPostman.getInstance().postRequest(toyRequest, requestListener),
                listener);
    }
}

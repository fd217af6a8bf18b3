package com.callalin.core.requestpostman.cache.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A request's own cache rule for NXPRequestPostmanCache: how many seconds a saved result stays
 * valid, and which results are saved.
 */
public interface NXPCachePolicyInterface {
    int getCacheExpiryDate();

    boolean shouldSaveCache(NXToyResult toyResult);
}

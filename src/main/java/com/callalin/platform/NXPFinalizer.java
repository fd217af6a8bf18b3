package com.callalin.platform;

/**
 * Resets an SDK part's state when the SDK is finalised.
 */
public interface NXPFinalizer {
    void finalize();
}

package com.callalin.core.requestpostman.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives the result of a postman request, on the main thread.
 */
public interface NXToyRequestListener {
    void onComplete(NXToyResult result);
}

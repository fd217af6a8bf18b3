package com.callalin.platform.ui.legacy.compatible;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A step's answer in the platform UI's result chains, in the legacy result form.
 */
public interface NUILegacyListener {
    void onResult(NXToyResult result);
}

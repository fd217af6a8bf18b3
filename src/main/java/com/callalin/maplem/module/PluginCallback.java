/*
 * Callbacks for a boolean result and OK or Cancel button touches.
 */
package com.callalin.maplem.module;

public interface PluginCallback {
    void OnDefaultCallback(boolean callbackResult);

    void OnOkButtonTouched();

    void OnCancelButtonTouched();
}

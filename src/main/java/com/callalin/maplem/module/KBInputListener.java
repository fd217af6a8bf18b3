/*
 * Text-change callbacks plus one completion call with result and message flag.
 */
package com.callalin.maplem.module;

import android.text.TextWatcher;

public interface KBInputListener extends TextWatcher {
    void onTextCompleted(boolean result, boolean showExecuteMessage);
}

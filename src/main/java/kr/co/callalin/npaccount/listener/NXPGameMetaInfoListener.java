/*
 * Callback for game meta info, typed only as the base NXToyResult.
 */
package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NXPGameMetaInfoListener {
    void onResult(NXToyResult result);
}

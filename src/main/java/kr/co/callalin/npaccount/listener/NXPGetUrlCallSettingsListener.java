package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;

/**
 * Receives the URL call settings that getPLCCInfo fetched.
 */
public interface NXPGetUrlCallSettingsListener {
    void onResult(NXPGetUrlCallSettingsResult result);
}

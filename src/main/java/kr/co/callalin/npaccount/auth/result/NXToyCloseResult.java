package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Handed to a close listener when an SDK screen closes: which screen, for which request.
 */
public class NXToyCloseResult extends NXToyResult {
    public String screenName;
    public int requestTag;

    public NXToyCloseResult() {
    }

    public NXToyCloseResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}

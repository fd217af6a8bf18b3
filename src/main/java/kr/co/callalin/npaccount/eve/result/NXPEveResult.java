package kr.co.callalin.npaccount.eve.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What an Eve page ends with, handed to NXPEveListener.
 */
public class NXPEveResult extends NXToyResult {
    public NXPEveResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }
}

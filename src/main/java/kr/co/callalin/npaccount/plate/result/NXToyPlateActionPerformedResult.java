package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What a base plate recipe did, for the game: the action or meta it hands on.
 */
public class NXToyPlateActionPerformedResult extends NXToyResult {
    public String result;

    public NXToyPlateActionPerformedResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}

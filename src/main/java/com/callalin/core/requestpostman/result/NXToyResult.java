package com.callalin.core.requestpostman.result;

/**
 * The result every SDK request and screen reports: errorCode 0 (NXToyErrorCode.SUCCESS) on success.
 * Subclasses add a "result" field that Gson fills from the server's answer.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    public NXToyResult() {
        this(0, "", "");
    }

    public NXToyResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this(errorCode, errorText, errorDetail, 0);
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errorCode=" + errorCode + ", errorText='" + errorText
                + "', errorDetail='" + errorDetail + "', requestTag=" + requestTag + "}";
    }
}

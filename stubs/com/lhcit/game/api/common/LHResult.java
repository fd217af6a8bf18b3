package com.lhcit.game.api.common;

/** Stand-in for the lhcit TianCity game SDK's LHResult (not served): a result code. */
public class LHResult {
    private final int code;

    public LHResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package com.callalin.ngsm;

/**
 * The outcome of an NGSM step for its listener: code 0 is success; message tells what failed.
 */
public class NgsmResult {
    public final int code;
    public final String message;

    public NgsmResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

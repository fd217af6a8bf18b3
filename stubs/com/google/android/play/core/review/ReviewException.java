package com.google.android.play.core.review;

/** Stand-in for Play In-App Review's error (see ReviewManager). */
public class ReviewException extends RuntimeException {
    private final int errorCode;

    public ReviewException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

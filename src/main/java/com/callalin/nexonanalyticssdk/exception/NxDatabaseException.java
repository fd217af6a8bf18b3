package com.callalin.nexonanalyticssdk.exception;

/** A failure of the analytics log database; the log manager stops the module on it. */
public class NxDatabaseException extends Exception {
    public NxDatabaseException(Throwable cause) {
        super(cause);
    }
}

/*
 * An immutable store error. Because the constructor is private, it can be built only through the
 * two createError factories.
 */
package com.callalin.platform.store.billing;

/** A store error: its code, message and description. */
public class Error {
    private final int code;
    private final String message;
    private final String description;

    private Error(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    /**
     * The description repeats the enum's message. For example, StoreNotSupport gives code 20003
     * with "Not supported in this store." as both message and description.
     */
    public static Error createError(Constants.ErrorCode errorCode) {
        return new Error(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
    }

    public static Error createError(int code, String message, String description) {
        return new Error(code, message, description);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message=" + message + ", description=" + description + "}";
    }
}

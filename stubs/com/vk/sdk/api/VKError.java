package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's error (see com.vk.sdk.VKSdk): a code, its texts and the API's own error.
 */
public class VKError {
    public static final int VK_CANCELED = -102;
    public static final int VK_API_ERROR = -101;

    public final int errorCode;
    public String errorMessage;
    public String errorReason;
    public VKError apiError;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }
}

/*
 * Describes a failed sign-in step by code, text and detail, with a mutable map for extra data; the
 * longer constructor fills that map under four fixed keys so the caller can read them back by
 * name.
 */
package com.callalin.platform.auth.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A failed sign-in step. dataSet carries what the caller needs to go on (e.g. for an inactive account
 * "NXPProviderAuthenticationInfo", "userID", "memberId", "memberType").
 */
public class NXPAuthError {
    public final int errorCode;
    public final String errorText;
    public final String errorDetail;
    /**
     * Created empty for every error, so readers never get a null map.
     */
    public final Map<String, Object> dataSet = new HashMap<>();

    public NXPAuthError(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    public NXPAuthError(int errorCode, String errorText, String errorDetail,
                        NXPProviderAuthenticationInfo info, String userID, String memberId, int memberType) {
        this(errorCode, errorText, errorDetail);
        dataSet.put("NXPProviderAuthenticationInfo", info);
        dataSet.put("userID", userID);
        dataSet.put("memberId", memberId);
        // Stored as a boxed Integer; a null info or id is stored as a null value.
        dataSet.put("memberType", memberType);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    @Override
    public String toString() {
        // The data set is left out of the text.
        return "NXPAuthError(" + errorCode + ", " + errorText + ", " + errorDetail + ")";
    }
}

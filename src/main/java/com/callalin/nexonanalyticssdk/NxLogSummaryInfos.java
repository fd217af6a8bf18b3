/*
 * Holds the string keys and type name used in the SDK summary log body, along with the integer
 * summary codes that log requests carry.
 */
package com.callalin.nexonanalyticssdk;

public class NxLogSummaryInfos {
    //////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////// for message bodies ///////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String TYPE_SDK_SUMMARY = "NXLog_SdkSummary";

    public static final String KEY_TYPENAME             = "typename";
    public static final String KEY_SUMMARY_TYPE         = "summary_type";

    public static final String KEY_COUNT                = "count";
    public static final String KEY_REQUESTED_MESSAGES   = "requested_messages";
    public static final String KEY_SENT_MESSAGES        = "sent_messages";
    public static final String KEY_FAILED_MESSAGES      = "failed_messages";
    public static final String KEY_DELETED_MESSAGES     = "deleted_messages";
    public static final String KEY_TOTAL                = "total";                 // total

    /**
     * NxLogSummaryWorker fills these with the formatted start and end of the window the summary
     * covers.
     */
    public static final String KEY_BEGIN_DATETIME       = "begin_datetime";
    public static final String KEY_END_DATETIME         = "end_datetime";

    /**
     * NxLogSummaryWorker fills these from NxLogSendWorker's host URI and protocol at the moment
     * the body is built.
     */
    public static final String KEY_LOG_SERVER_ADDRESS   = "log_server_address";
    public static final String KEY_LOG_SERVER_PROTOCOL  = "log_server_protocol";
    //////////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////// for summary type ///////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int VALUE_SUMMARY_IGNORED = 0;
    public static final int VALUE_SUMMARY_FAILED = 1;      // failed
    public static final int VALUE_SUMMARY_REQUESTED = 2;
    public static final int VALUE_SUMMARY_SENT = 3;        // SENT
    public static final int VALUE_SUMMARY_DELETED = 4;     // DELETED
    //////////////////////////////////////////////////////////////////////////////////////////////////
}

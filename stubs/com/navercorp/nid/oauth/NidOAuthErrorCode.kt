package com.navercorp.nid.oauth

/** Stand-in for the Naver ID login SDK's error codes (see NaverIdLoginSDK). */
enum class NidOAuthErrorCode(val code: String) {
    NONE("none"),
    CLIENT_USER_CANCEL("user_cancel"),
    SERVER_ERROR_ACCESS_DENIED("access_denied"),
    SERVER_ERROR_SERVER_ERROR("server_error"),
    ACTIVITY_IS_SINGLE_TASK("activity_is_single_task"),
}

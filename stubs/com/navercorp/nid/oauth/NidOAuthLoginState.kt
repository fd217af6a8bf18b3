package com.navercorp.nid.oauth

/** Stand-in for the Naver ID login SDK's login state (see NaverIdLoginSDK). */
enum class NidOAuthLoginState { NEED_LOGIN, OK }

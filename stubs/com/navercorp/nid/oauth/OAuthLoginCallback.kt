package com.navercorp.nid.oauth

/** Stand-in for the Naver ID login SDK's login callback (see NaverIdLoginSDK). */
interface OAuthLoginCallback {
    fun onSuccess()
    fun onFailure(httpStatus: Int, message: String)
    fun onError(errorCode: Int, message: String)
}

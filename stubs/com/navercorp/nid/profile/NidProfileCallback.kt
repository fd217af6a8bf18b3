package com.navercorp.nid.profile

/** Stand-in for the Naver ID login SDK's API callback (see com.navercorp.nid.NaverIdLoginSDK). */
interface NidProfileCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(httpStatus: Int, message: String)
    fun onError(errorCode: Int, message: String)
}

package kr.co.callalin.android.sns.beanfun

/** The Beanfun app's sign-in answer (extra "openid_result_data"). */
data class NUIBeanfunOpenIdResult(val accessToken: String = "")

package com.navercorp.nid.profile.data

/** Stand-in for the Naver ID login SDK's profile answer (see com.navercorp.nid.NaverIdLoginSDK). */
data class NidProfileResponse(val profile: NidProfile?)

data class NidProfile(val id: String?, val email: String?)

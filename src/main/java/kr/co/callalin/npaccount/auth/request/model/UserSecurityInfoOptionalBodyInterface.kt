package kr.co.callalin.npaccount.auth.request.model

/** A body of the Arena user-security-info request. */
interface UserSecurityInfoOptionalBodyInterface {
    fun getUserSecurityInfoBody(): HashMap<String, Any?>
}

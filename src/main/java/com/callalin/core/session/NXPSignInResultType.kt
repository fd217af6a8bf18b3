package com.callalin.core.session

/**
 * How a sign-in ended: a plain sign-in, a provider linked to the account, or a change to another account.
 */
enum class NXPSignInResultType(@JvmField val value: Int) {
    SignIn(0),
    Linked(1),
    Changed(2),
}

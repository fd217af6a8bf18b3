package com.callalin.core.auth.inappaccount

import com.callalin.core.session.NXToySession

/**
 * Told the cached accounts whenever NXPInAppAccount's cache changes.
 */
fun interface NXPInAppAccountObserver {
    fun onChange(cachedAccountList: List<NXToySession>)
}

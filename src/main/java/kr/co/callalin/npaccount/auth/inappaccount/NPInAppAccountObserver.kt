package kr.co.callalin.npaccount.auth.inappaccount

import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo

/** Hears the game's in-app account list each time it changes. */
fun interface NPInAppAccountObserver {
    fun onChanged(accountList: List<NPInAppAccountInfo>)
}

/** Tells each observer of the in-app account the list as it now stands. */
internal fun onInAppAccountChanged(inAppAccount: NPInAppAccount) {
    val accountList = inAppAccount.getInAppAccountInfoList()
    inAppAccount.observerList.forEach { it.onChanged(accountList) }
}

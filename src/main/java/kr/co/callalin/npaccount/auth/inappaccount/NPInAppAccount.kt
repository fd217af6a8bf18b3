/*
 * Keeps a cache of signed-in account sessions, shows them as NPInAppAccountInfo records and lets
 * the app switch to a cached account. A single, lazily created instance owns one NUIInAppAccount
 * and an observer list, and each change that NUIInAppAccount reports is passed to
 * onInAppAccountChanged on the main scope. The remove methods post a logout request with each
 * session's userId and nptoken. Switching accounts puts the cached credential into the session
 * manager while the terms list is fetched, discards it in the callback, then reports a login
 * result built from the token-refreshed account or, failing that, the cached session.
 */
package kr.co.callalin.npaccount.auth.inappaccount

import android.content.Context
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.inappaccount.NUIInAppAccount
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo
import kr.co.callalin.npaccount.auth.request.NXToyLogoutSVCRequest
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.auth.result.model.NexonUserInfo

@ExcludeFromDocs
class NPInAppAccount {
    /**
     * The cache that most public methods delegate to; it is assigned once in init and never
     * replaced.
     */
    private var nuiInAppAccount: NUIInAppAccount

    companion object {
        /**
         * Volatile so that the unlocked read in getInstance sees an instance that another thread
         * has fully published.
         */
        @Volatile
        private var instance: NPInAppAccount? = null

        /**
         * Double-checked locking: the outer read skips the lock once an instance exists, and the
         * second check inside synchronized stops two threads that both saw null from each building
         * an instance.
         */
        @JvmStatic
        fun getInstance(): NPInAppAccount =
            instance ?: synchronized(this) {
                instance ?: NPInAppAccount().also { instance = it }
            }
    }

    /**
     * CopyOnWriteArrayList copies on every add or remove, so other code can iterate it while
     * observers change without a ConcurrentModificationException.
     */
    internal val observerList: MutableList<NPInAppAccountObserver> = CopyOnWriteArrayList<NPInAppAccountObserver>()

    init {
        nuiInAppAccount = NUIInAppAccount()
        // Each notification launches a new coroutine on MainScope(), so onInAppAccountChanged runs
        // on the main dispatcher whatever thread reported the change; this@NPInAppAccount names
        // the outer object, not the coroutine scope.
        nuiInAppAccount.addInAppAccountObserver { MainScope().launch { onInAppAccountChanged(this@NPInAppAccount) } }
    }

    /**
     * N앱플레이어 계정 캐시에 해당 guid가 존재하는지 여부를 확인하여 리턴합니다.
     * @param guid 확인을 원하는 guid 값
     * @return 존재하면 true, 존재하지 않으면 false
     */
    fun isCachedAccount(guid: String) = nuiInAppAccount.isCachedAccount(guid)

    /**
     * 캐시된 데이터 중 removeInAppAccountInfo를 통해 삭제된 정보를 제외한 정보목록을 반환합니다.
     *
     * @return 현재 캐시되어 있는 N앱플레이어 정보 리스트 (List<NPInAppAccountInfo>)
     */
    fun getInAppAccountInfoList(): List<NPInAppAccountInfo> =
        inAppAccountInfoListWithSession(nuiInAppAccount.getCachedAccountList())

    /**
     * 현재 사용자 정보를 인앱계정 캐시에 추가합니다.
     *
     * @see [NPInAppAccount.removeInAppAccountInfo]
     */
    fun saveInAppAccountCache() {
        // getValidSession is nullable, as its use with ?. in changeInAppAccount shows; the null
        // case is passed straight to NUIInAppAccount.
        nuiInAppAccount.saveInAppAccountCache(NXToySessionManager.getInstance().getValidSession())
    }

    /**
     * 특정 GUID와 매칭된 인앱계정 캐시 데이터를 삭제합니다.
     */
    fun removeInAppAccountInfo(guid: String): Boolean {
        // The session is read before removal because its userId and nptoken are still needed for
        // the logout request after the entry is gone.
        val session = nuiInAppAccount.getCachedAccount(guid)
        return if (session != null) {
            // The logout is posted only when the cache reports that it removed the entry;
            // otherwise nothing is sent and false is returned.
            if (nuiInAppAccount.removeCachedAccount(guid)) {
                val credential = NXPAuthRequestCredential(
                    userId = session.userId, nptoken = session.nptoken
                )
                // The callback is null, so true is returned once the request is posted, without
                // waiting for the logout to finish.
                NXToyRequestPostman.getInstance()
                    .postRequest(NXToyLogoutSVCRequest(credential, null), null)
                true
            } else {
                false
            }
        } else {
            ToyLog.dd("Not found session to guid : $guid")
            false
        }
    }

    /**
     * [NUIInAppAccount.cachedAccountList] 에 있는 모든 데이터를 삭제합니다.
     */
    fun removeAllInAppAccountInfo() {
        // Logouts are posted for every cached session before the cache is cleared, since clearing
        // first would lose the credentials; an empty cache just gets cleared.
        nuiInAppAccount.getCachedAccountList().forEach {
            val credential = NXPAuthRequestCredential(
                userId = it.userId, nptoken = it.nptoken
            )
            NXToyRequestPostman.getInstance().postRequest(NXToyLogoutSVCRequest(credential, null), null)
        }
        nuiInAppAccount.removeAllCachedAccount()
    }

    fun checkCacheable(): Boolean = nuiInAppAccount.checkCacheable()

    fun clearCurrentUser() {
        nuiInAppAccount.clearCurrentUser()
    }

    /**
     * [getInAppAccountInfoList] 에 등록된 유저로 재로그인합니다.
     *
     * 재로그인 과정에서 약관동의에 대한 상태를 가져오며 로그인 결과에 대한 콜백을 제공합니다.
     *
     * @param guid 변경할 사용자의 고유한 식별자입니다. [getInAppAccountInfoList] 에서 가져온 정보 내의 값을 사용해야 합니다.
     * @param listener 로그인 결과 및 인증 정보를 처리하는 콜백 함수입니다.
     * **listener(ToyLoginResult, NXPProviderAuthenticationInfo?)**
     */
    fun changeInAppAccount(
        context: Context,
        guid: String,
        listener: (ToyLoginResult, NXPProviderAuthenticationInfo?) -> Unit,
    ) {
        // A null result covers an unknown guid; the listener then gets INVALID_NPSN with a
        // localized message and null authentication info.
        val cachedSession = this.getCachedAccount(guid)
        if (cachedSession == null) {
            listener.invoke(
                ToyLoginResult(
                    NXToyErrorCode.INVALID_NPSN.value,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_inapp_change_account_invalid_npsn),
                    "",
                    0
                ), null
            )
            return
        }

        // The switch stops with ALREADY_LOGIN when the current valid session has the target
        // userId; with no valid session the switch goes ahead.
        NXToySessionManager.getInstance().getValidSession()?.also {
            if (it.userId == cachedSession.userId) {
                listener.invoke(
                    ToyLoginResult(
                        NXToyErrorCode.ALREADY_LOGIN.value,
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_already_login),
                        "",
                        0
                    ), null
                )
                return
            }
        }

        val credential = NXPAuthRequestCredential(
            userId = cachedSession.userId,
            nptoken = cachedSession.nptoken
        )

        // The cached credential is set here so the terms request runs as the target user; the
        // first step of onResult discards it.
        NXToySessionManager.getInstance().onUpdateCredential(credential)

        NXPTermsManager.getInstance()
            .getTermsList(credential,
                object : NXPTermsManager.NUIFetchTermsListCallback {
                    override fun onResult(termsList: List<NXToyTerm>?, error: NUIError?) {
                        // The discard comes before the error check so that both the error and
                        // success paths drop the temporary credential.
                        NXToySessionManager.getInstance().onDiscardCredential()

                        error?.also {
                            // The error's code, message and detail pass through unchanged, and
                            // return leaves only onResult.
                            listener.invoke(ToyLoginResult(error.code, error.message, error.detail, 0), null)
                            return
                        }

                        // A token-refreshed account held by NUIInAppAccount is preferred; without
                        // one, the session looked up at the start is used.
                        val tokenRefreshedAccount = nuiInAppAccount.getTokenRefreshedAccount() ?: cachedSession

                        val authenticationInfo = NXPProviderAuthenticationInfo(
                            tokenRefreshedAccount.type, tokenRefreshedAccount.externalAuthId, null,
                            tokenRefreshedAccount.emailId
                        )

                        listener.invoke(createToyLoginResult(tokenRefreshedAccount, termsList), authenticationInfo)
                    }

                    // Copies the session's tokens, codes and user fields into a fresh
                    // ToyLoginResult; a null termsList is stored as null.
                    private fun createToyLoginResult(
                        session: NXToySession,
                        termsList: List<NXToyTerm>?,
                    ): ToyLoginResult {
                        return ToyLoginResult().apply {
                            result.guid = session.userId
                            result.termsAgree = termsList
                            result.sessionToken = session.sessionToken
                            result.npaCode = session.npaCode
                            result.umKey = session.umKey
                            result.loginResultType = session.signInResultType.value
                            result.npToken = session.nptoken
                            result.nkUserInfo = NexonUserInfo().apply {
                                NexonSN = session.nexonSn
                                MainAuthLevel = session.nexonAuthLevel
                                NickName = session.nexonNickName
                            }
                        }
                    }
                })
    }

    fun migrateCurrentUserToInAppAccountCache() {
        nuiInAppAccount.migrateCurrentUserToInAppAccountCache()
    }

    /**
     * The contains check returns false for an observer already present; otherwise the result of
     * add is returned.
     */
    fun addInAppAccountChangeObserver(observer: NPInAppAccountObserver): Boolean {
        return if (observerList.contains(observer)) {
            false
        } else {
            observerList.add(observer)
        }
    }

    fun removeInAppAccountChangeObserver(observer: NPInAppAccountObserver): Boolean {
        return observerList.remove(observer)
    }

    /**
     * A null guid gives null without querying the cache.
     */
    private fun getCachedAccount(guid: String?): NXToySession? {
        return guid?.let { nuiInAppAccount.getCachedAccount(it) }
    }

    private fun inAppAccountInfoListWithSession(sessions: List<NXToySession>): List<NPInAppAccountInfo> {
        val infoList = arrayListOf<NPInAppAccountInfo>()
        sessions.forEach { session ->
            val maskedEmailId = NXStringUtil.getMaskedEmail(session.emailId ?: "")
            val npInAppAccountInfo = NPInAppAccountInfo(
                guid = session.userId, nptoken = session.nptoken, email = session.emailId ?: "",
                maskedEmail = maskedEmailId, type = session.type,
                platformUserId = findPlatformUserId(session)
            )
            infoList.add(npInAppAccountInfo)
        }
        // Returns a read-only copy rather than the ArrayList being filled.
        return infoList.toList()
    }

    private fun findPlatformUserId(session: NXToySession): String {
        val nexonSn = session.nexonSn
        // Only a positive nexonSn is used: 12345 gives "12345", while 0 or a negative value gives
        // "".
        return if (nexonSn > 0) nexonSn.toString() else ""
    }
}

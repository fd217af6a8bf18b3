/*
 * Wraps the NXPInAppAccount store of cached login sessions, keyed by user ID (guid), for the UI
 * layer. Creating an instance initializes that store with the application. The methods add, look
 * up, refresh and remove sessions and register observers. They guard the current valid session
 * from NXToySessionManager: it cannot be removed, and it is cleared or migrated only under the
 * stated conditions.
 */
package com.callalin.platform.ui.auth.inappaccount

import com.callalin.core.android.NXPApplicationManager
import com.callalin.core.auth.inappaccount.NXPInAppAccount
import com.callalin.core.auth.inappaccount.NXPInAppAccountObserver
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication

class NUIInAppAccount {
    init {
        // The cache is read from the application's preferences; the first in-app account user opens it.
        NXPInAppAccount.initialize(NXPApplicationManager.getInstance())
    }

    /**
     * Returns true while the cached count is below the maximum. For example, with a maximum of 5
     * and 5 cached, it returns false and logs the limit, the count and the cached user IDs.
     */
    fun checkCacheable(): Boolean {
        val isCacheable =
            NXPInAppAccount.getCachedCount() < NXPInAppAccount.maxCacheableCount()

        if (!isCacheable) {
            val userInfos = StringBuilder()
            userInfos.append("[")
            // Each ID is followed by ", ", so two users log as "[a, b, ]".
            for (session in NXPInAppAccount.getCachedAccountList()) {
                userInfos.append(session.userId + ", ")
            }
            userInfos.append("]")
            val errorDetail = "maxCacheableCount:" + NXPInAppAccount.maxCacheableCount() +
                    ", cachedUserCount:" + NXPInAppAccount.getCachedCount() +
                    ", userInfos:" + userInfos
            ToyLog.i(Authentication.IN_APP_ACCOUNT, errorDetail)
        }
        return isCacheable
    }

    fun isCachedAccount(guid: String): Boolean {
        return NXPInAppAccount.isCachedAccount(guid)
    }

    fun getCachedAccount(guid: String): NXToySession? {
        return NXPInAppAccount.getCachedAccount(guid)
    }


    /**
     * toMutableList returns a new list, so callers can change it without touching the store's own
     * list.
     */
    fun getCachedAccountList(): MutableList<NXToySession> {
        return NXPInAppAccount.getCachedAccountList().toMutableList()
    }

    fun saveInAppAccountCache(session: NXToySession?) {
        if (session != null) {
            NXPInAppAccount.saveInAppAccountCache(session)
        }
    }

    /**
     * Returns false without removing anything in three cases: the guid is null or empty, it
     * belongs to the current valid session, or it is not cached. Returns true only after an actual
     * removal.
     */
    fun removeCachedAccount(guid: String?): Boolean {
        if (!guid.isNullOrEmpty()) {
            val currentSession: NXToySession? =
                NXToySessionManager.getInstance().validSession
            if (guid == currentSession?.userId) {
                return false
            }
            val nxToySession: NXToySession = NXPInAppAccount.getCachedAccount(guid) ?: return false
            NXPInAppAccount.removeCachedAccount(nxToySession)
            return true
        }
        return false
    }

    /**
     * A refreshed session, if any, is written back into the cache before it is returned, so later
     * lookups see the new token.
     */
    fun getTokenRefreshedAccount(): NXToySession? {
        val session = NXPInAppAccount.getTokenRefreshedAccount()
        session?.let {
            ToyLog.dd("RefreshedSession = $session")
            NXPInAppAccount.updateInAppAccountCache(it)
        }

        return session
    }

    fun removeAllCachedAccount() {
        NXPInAppAccount.removeAllCachedAccount()
    }

    /**
     * The current session is cleared only when a valid session exists and its user is in the
     * in-app cache.
     */
    fun clearCurrentUser() {
        val currentUser: NXToySession? =
            NXToySessionManager.getInstance().validSession
        if (currentUser != null) {
            if (NXPInAppAccount.isCachedAccount(currentUser.userId)) {
                NXPInAppAccount.clearCurrentSession()
            }
        }
    }

    /**
     * Copies the current user into the cache at most once. It returns early if migration already
     * happened, if there is no valid session, or if that session is a guest login.
     */
    fun migrateCurrentUserToInAppAccountCache() {

        if (NXPInAppAccount.alreadyMigrated()) {
            return
        }
        val currentUser: NXToySession =
            NXToySessionManager.getInstance().validSession ?: return
        if (NXToyLoginType.LoginTypeGuest.value == currentUser.type) {
            return
        }
        NXPInAppAccount.migrateInAppAccountCache(currentUser)
    }

    fun addInAppAccountObserver(observer: NXPInAppAccountObserver) {
        NXPInAppAccount.addObserver(observer)
    }

    fun removeInAppAccountObserver(observer: NXPInAppAccountObserver) {
        NXPInAppAccount.removerObserver(observer)
    }
}

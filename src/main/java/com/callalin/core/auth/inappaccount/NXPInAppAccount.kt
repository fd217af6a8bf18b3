/*
 * Keeps a list of cached account sessions as JSON in an encrypted shared-preferences store, newest
 * first, and reports every change to registered observers. initialize must run first, because
 * every read and write goes through the lateinit preferences. It also subscribes once to session
 * changes and token events. A session that is cleared without clearCurrentSession drops the
 * current user's cached entry. A deleted token removes a cached account that is not the current
 * one, and an updated token for such an account is kept for a single getTokenRefreshedAccount
 * call. Each write decodes the whole list, edits a copy, commits it synchronously and then
 * notifies observers.
 */
package com.callalin.core.auth.inappaccount

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import com.callalin.core.preference.NXPEncryptedSharedPreferences
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXJsonUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl
import com.callalin.core_ktx.core.networking.interfaces.NXPToyTokenEventPublisher
import com.callalin.core_ktx.core.utils.NXPApplicationInfoUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import java.util.concurrent.CopyOnWriteArrayList

object NXPInAppAccount {

    private const val INAPP_ACCOUNT_INFO_LIST = "InAppAccountInfoList"
    private const val INAPP_ACCOUNT_ALREADY_MIGRATED = "InAppAccountAlreadyMigrated"

    /**
     * A copy-on-write list lets observers add or remove themselves while a notification is
     * iterating; that iteration works on a snapshot.
     */
    private val inAppAccountObserverList = CopyOnWriteArrayList<NXPInAppAccountObserver>()

    /**
     * Calling any method that reads the store before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Stays 0 until initialize reads it from application info; it is only handed out through
     * maxCacheableCount().
     */
    private var maxCacheableCount: Int = 0

    /**
     * Both observer references are kept so that repeated initialize calls register each observer
     * only once.
     */
    private var toySessionObserver: NXPToySessionObserver? = null
    private var toyTokenUpdateObserver: NXPToyTokenUpdateEvent? = null

    private val toyTokenUpdatePublisher: NXPToyTokenEventPublisher = NXPToyTokenEventPublisherImpl

    /**
     * Set by clearCurrentSession and reset by the next null-session event, so that one deliberate
     * clear keeps the cache entry.
     */
    internal var didSendClearUserEvent = false
    /**
     * The userId of the last non-null session; when the session becomes null it identifies which
     * cached account to drop.
     */
    internal var cachedCurrentUserId = ""
    /**
     * Written by the token-update observer and handed out once by getTokenRefreshedAccount.
     */
    internal var tokenRefreshedSession: NXToySession? = null

    fun addObserver(observer: NXPInAppAccountObserver) {
        inAppAccountObserverList.add(observer)
    }

    fun removerObserver(observer: NXPInAppAccountObserver) {
        inAppAccountObserverList.remove(observer)
    }

    /**
     * Observers run synchronously on the caller's thread and get a read-only copy of the list that
     * was just written.
     */
    private fun notifyToObserver(cachedAccountList: List<NXToySession>) {
        inAppAccountObserverList.forEach {
            it.onChange(cachedAccountList)
        }
    }

    /**
     * Decodes the full stored JSON on every call.
     */
    fun getCachedCount(): Int {
        return getCachedAccountList().size
    }

    private fun getEditor(): SharedPreferences.Editor = preferences.edit()

    fun initialize(applicationContext: Context) {
        // preferences is assigned before the observers are registered, because their callbacks
        // read and write the cache.
        preferences = NXPEncryptedSharedPreferences(applicationContext, "encryptedInAppAccountInfoPref")
        maxCacheableCount = NXPApplicationInfoUtil.getInAppChangeAccountCount(applicationContext)
        addToySessionObserver()
        addToyTokenUpdateObserver()
    }

    private fun addToySessionObserver() {
        if (toySessionObserver != null) {
            return
        }

        val newToySessionObserver = object : NXPToySessionObserver {
            override fun onChange(session: NXToySession?) {
                clearCacheIfNeeded(session)
            }

            override fun onUpdate(session: NXToySession) {
                clearCacheIfNeeded(session)
            }

            // A cleared session drops the current user from the cache unless the clear was requested via clearCurrentSession()
            private fun clearCacheIfNeeded(session: NXToySession?) {
                // Example: a session "A" arrives and sets the id to "A". A later null event with
                // no pending clear removes cached "A"; after clearCurrentSession only the flag is
                // reset and "A" stays cached.
                if (session != null) {
                    cachedCurrentUserId = session.userId
                } else {
                    if (didSendClearUserEvent) {
                        didSendClearUserEvent = false
                    } else {
                        getCachedAccount(guid = cachedCurrentUserId)?.let {
                            removeCachedAccount(session = it)
                        }
                    }
                    // Reset, so a repeated null event looks up an empty id instead of the old
                    // user.
                    cachedCurrentUserId = ""
                }
            }
        }
        NXToySessionManager.getInstance().addToySessionObserver(newToySessionObserver)
        toySessionObserver = newToySessionObserver
    }

    private fun addToyTokenUpdateObserver() {
        if (toyTokenUpdateObserver != null) return

        val newToyTokenUpdateObserver = object : NXPToyTokenUpdateEvent {
            override fun onUpdateToken(guid: String?, npToken: String) {
                com.callalin.core.toylog.ToyLog.dd("newToyTokenUpdateObserver onUpdateToken guid = $guid")

                // Updates for a null guid, or for the current valid session's user, are ignored;
                // only other cached accounts are handled.
                if (guid == null) return
                val currentSession = NXToySessionManager.getInstance().getValidSession()
                if (guid == currentSession?.userId) {
                    return
                }

                // Only the latest refresh is held, so a later update overwrites one that has not
                // yet been taken.
                getCachedAccount(guid = guid)?.let { updatedSession ->
                    tokenRefreshedSession = updatedSession.copyWith(npToken)
                }
            }

            override fun onDeleteToken(guid: String?, npToken: String) {
                com.callalin.core.toylog.ToyLog.dd("newToyTokenUpdateObserver onDeleteToken guid = $guid")

                if (guid == null) return
                val currentSession = NXToySessionManager.getInstance().getValidSession()
                // The current account's cache entry is left in place here.
                if (guid == currentSession?.userId) {
                    return
                }

                getCachedAccount(guid = guid)?.let {
                    removeCachedAccount(session = it)
                }
            }
        }
        toyTokenUpdatePublisher.addToyTokenUpdateEventObserver(newToyTokenUpdateObserver)
        toyTokenUpdateObserver = newToyTokenUpdateObserver
    }

    fun isCachedAccount(guid: String): Boolean {
        return getCachedAccountList().any {
            it.userId == guid
        }
    }

    fun getCachedAccount(guid: String): NXToySession? {
        return getCachedAccountList().firstOrNull {
            it.userId == guid
        }
    }

    fun getCachedAccountList(): List<NXToySession> {
        // A missing key is read as an empty JSON array.
        val originalJsonString = preferences.getString(INAPP_ACCOUNT_INFO_LIST, null) ?: "[]"
        return try {
            // Both a null result and a parse exception fall through to the elvis and give an empty
            // list.
            NXPJsonUtil.serializeNullsGson.fromJson<List<NXToySession>>(
                originalJsonString,
                object : TypeToken<List<NXToySession>>() {}.type
            )
        } catch (exception: Exception) {
            // The log line includes the full stored JSON string.
            ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $exception\n originalJsonString:$originalJsonString")
            null
        } ?: emptyList()
    }

    fun saveInAppAccountCache(session: NXToySession) {
        val copiedCachedAccountList = getCachedAccountList().toMutableList()

        // Removing any equal entry and then inserting at index 0 moves an existing account to the
        // front: saving A into [B, A] gives [A, B].
        copiedCachedAccountList.remove(session)
        copiedCachedAccountList.add(0, session)

        // A null serialization is stored as "[]". commit writes synchronously, so the stored list
        // is current before observers run.
        getEditor().putString(INAPP_ACCOUNT_INFO_LIST, NXJsonUtil.toJsonString(copiedCachedAccountList)?:"[]").commit()

        notifyToObserver(copiedCachedAccountList.toList())
    }

    fun updateInAppAccountCache(session: NXToySession) {
        val copiedCachedAccountList = getCachedAccountList().toMutableList()

        // Matched by userId. If no entry matches, the unchanged list is still rewritten and
        // observers are still notified.
        val index = copiedCachedAccountList.indexOfFirst { it.userId == session.userId }
        if (index != -1) {
            copiedCachedAccountList[index] = session
        }
        getEditor().putString(INAPP_ACCOUNT_INFO_LIST, NXJsonUtil.toJsonString(copiedCachedAccountList) ?:"[]").commit()

        notifyToObserver(copiedCachedAccountList.toList())
    }

    fun removeCachedAccount(session: NXToySession) {
        val copiedCachedAccountList = getCachedAccountList().toMutableList()

        // Removes only the first element equal to session; it does not match by userId.
        copiedCachedAccountList.remove(session)

        getEditor().putString(INAPP_ACCOUNT_INFO_LIST, NXJsonUtil.toJsonString(copiedCachedAccountList)?:"[]").commit()

        notifyToObserver(copiedCachedAccountList.toList())
    }

    fun removeAllCachedAccount() {
        // Dropping the key makes later reads fall back to "[]", which is an empty list.
        getEditor().remove(INAPP_ACCOUNT_INFO_LIST).commit()
        notifyToObserver(emptyList())
    }

    fun maxCacheableCount() = maxCacheableCount

    fun clearCurrentSession() {
        // The flag is set before the call, so the null-session event that the call may trigger
        // finds it set.
        didSendClearUserEvent = true
        NXToySessionManager.getInstance().onUpdateUser(null)
    }

    fun alreadyMigrated() = preferences.getBoolean(INAPP_ACCOUNT_ALREADY_MIGRATED, false)

    fun migrateInAppAccountCache(session: NXToySession) {
        // The session is saved before the flag is written, so an exception during the save leaves
        // the flag unset.
        saveInAppAccountCache(session)
        getEditor().putBoolean(INAPP_ACCOUNT_ALREADY_MIGRATED, true).commit()
    }

    // Returns the session refreshed by the last token update and clears it
    fun getTokenRefreshedAccount(): NXToySession? {
        val result = tokenRefreshedSession
        tokenRefreshedSession = null
        return result
    }
}

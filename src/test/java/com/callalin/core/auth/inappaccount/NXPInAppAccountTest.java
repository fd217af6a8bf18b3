/*
 * Checks the cache of in-app accounts through its singleton. The cache reacts to the session
 * manager and to token events, and a UI-layer wrapper adds the current user to it. Each test
 * starts signed out with an empty cache. The same shared session manager is what marks which
 * cached account is the current user.
 */
package com.callalin.core.auth.inappaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl;
import com.callalin.platform.ui.auth.inappaccount.NUIInAppAccount;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPInAppAccountTest {

    /**
     * This is one shared object that keeps its state between tests, which is why setUp clears it.
     */
    private final NXPInAppAccount cache = NXPInAppAccount.INSTANCE;

    private static NXToySession session(String userId, String token) {
        return session(userId, token, NXToyLoginType.LoginTypeGoogle);
    }

    private static NXToySession session(String userId, String token, NXToyLoginType type) {
        // Building the session from JSON with Gson sets only the login type, user id and token
        // fields.
        return new Gson().fromJson("{\"type\":" + type.getValue() + ",\"userId\":\"" + userId + "\",\"nptoken\":\"" + token + "\"}", NXToySession.class);
    }

    /**
     * Writing each entry as "userId/token" lets whole lists be compared against string literals.
     */
    private static List<String> ids(List<NXToySession> sessions) {
        List<String> ids = new ArrayList<>();
        for (NXToySession session : sessions) {
            ids.add(session.getUserId() + "/" + session.getNptoken());
        }
        return ids;
    }

    @Before
    public void setUp() {
        // Signing out comes first, so that no current user affects the clearing that follows.
        NXToySessionManager.getInstance().onUpdateUser(null);
        cache.initialize(RuntimeEnvironment.getApplication());
        cache.removeAllCachedAccount();
    }

    @Test
    public void accountsAreCachedNewestFirstAndObserved() {
        List<List<String>> observed = new ArrayList<>();
        NXPInAppAccountObserver observer = list -> observed.add(ids(list));
        cache.addObserver(observer);

        cache.saveInAppAccountCache(session("1", "a"));
        cache.saveInAppAccountCache(session("2", "b"));
        // Saving user 1 again moves it back to the front, so after these three saves the order is
        // 1, 2.
        cache.saveInAppAccountCache(session("1", "a"));
        // The update replaces user 2's token where the entry already is, without moving it.
        cache.updateInAppAccountCache(session("2", "b2"));
        assertEquals(List.of("1/a", "2/b2"), ids(cache.getCachedAccountList()));
        assertTrue(cache.isCachedAccount("2"));
        // The cache holds at most 3 accounts.
        assertEquals(3, cache.maxCacheableCount());

        cache.removeCachedAccount(session("1", "a"));
        assertEquals(List.of("2/b2"), ids(cache.getCachedAccountList()));
        // The observer's latest notification matches the list as it stands after the removal.
        assertEquals(List.of("2/b2"), observed.get(observed.size() - 1));
        cache.removerObserver(observer);
    }

    @Test
    public void signOutDropsTheUserUnlessTheClearWasAsked() {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        cache.saveInAppAccountCache(session("1", "a"));
        cache.saveInAppAccountCache(session("2", "b"));

        sessionManager.onUpdateSession(session("1", "a"));
        cache.clearCurrentSession();
        // Clearing the current session leaves user 1 in the cache.
        assertTrue(cache.isCachedAccount("1"));

        sessionManager.onUpdateSession(session("2", "b"));
        sessionManager.onUpdateUser(null);
        // Signing out through onUpdateUser(null) drops the signed-in user 2 from the cache.
        assertFalse(cache.isCachedAccount("2"));
        // Only user 1 is left.
        assertEquals(1, cache.getCachedCount());
    }

    @Test
    public void tokenEventsRefreshOrDropOtherCachedAccounts() {
        cache.saveInAppAccountCache(session("1", "a"));
        cache.saveInAppAccountCache(session("2", "b"));
        NXToySessionManager.getInstance().onUpdateSession(session("1", "a"));

        // A token update for a cached account that is not the current user refreshes that
        // account's token.
        NXPToyTokenEventPublisherImpl.INSTANCE.onUpdateToken("2", "b2");
        assertEquals(session("2", "b2"), cache.getTokenRefreshedAccount());
        // The refreshed account is handed out once, and the second read gives null.
        assertNull(cache.getTokenRefreshedAccount());

        // Deleting the current user's token leaves that user cached, while deleting user 2's token
        // removes user 2.
        NXPToyTokenEventPublisherImpl.INSTANCE.onDeleteToken("1", "a");
        NXPToyTokenEventPublisherImpl.INSTANCE.onDeleteToken("2", "b");
        assertEquals(List.of("1/a"), ids(cache.getCachedAccountList()));
    }

    @Test
    public void uiLayerKeepsTheCurrentUserAndMigratesItOnce() {
        NUIInAppAccount inAppAccount = new NUIInAppAccount();
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        sessionManager.onUpdateSession(session("9", "g", NXToyLoginType.LoginTypeGuest));
        inAppAccount.migrateCurrentUserToInAppAccountCache();
        // A guest login is not moved into the cache.
        assertEquals(0, cache.getCachedCount());

        sessionManager.onUpdateSession(session("1", "a"));
        inAppAccount.migrateCurrentUserToInAppAccountCache();
        inAppAccount.saveInAppAccountCache(session("2", "b"));
        inAppAccount.saveInAppAccountCache(session("3", "c"));
        // The current user 1 plus users 2 and 3 make 3 accounts, which reaches the maximum, so no
        // more can be cached.
        assertFalse(inAppAccount.checkCacheable());
        // Removing the current user's entry is refused.
        assertFalse(inAppAccount.removeCachedAccount("1"));
        assertTrue(inAppAccount.removeCachedAccount("2"));
        // Removing user 2 frees a slot.
        assertTrue(inAppAccount.checkCacheable());

        inAppAccount.removeAllCachedAccount();
        inAppAccount.migrateCurrentUserToInAppAccountCache();
        // A second migration for the same signed-in user adds nothing, even after the cache was
        // emptied.
        assertEquals(0, cache.getCachedCount());
    }
}

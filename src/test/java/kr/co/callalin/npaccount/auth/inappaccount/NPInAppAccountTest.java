/*
 * Checks the in-app account list kept by the NPInAppAccount singleton against the server started
 * by GameServerStandIn. signInAndKeep signs in with FACEBOOK auth info and then saves the account
 * cache, so each call adds one entry. change switches to a stored guid and waits for its callback,
 * which hands back both the login result and the auth info it used. setUp starts the server,
 * clears the session user and removes all saved accounts, because the singleton keeps its state
 * from one test to the next.
 */
package kr.co.callalin.npaccount.auth.inappaccount;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/** The game's in-app account list (NPInAppAccount): accounts signed in are kept, switched to and removed. */
@RunWith(RobolectricTestRunner.class)
public class NPInAppAccountTest {
    private static final int FACEBOOK = NXToyLoginType.LoginTypeFaceBook.getValue();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The list is a process-wide singleton, which is why setUp empties it before every test.
     */
    private final NPInAppAccount accounts = NPInAppAccount.getInstance();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        NXToySessionManager.getInstance().onUpdateUser(null);
        accounts.removeAllInAppAccountInfo();
    }

    private ToyLoginResult.ResultSet signInAndKeep(String id) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NXToyAuthManager.getInstance().signInWithAuthInfo(activity,
                new NXPProviderAuthenticationInfo(FACEBOOK, id, "token".toCharArray(), id + "@example.com"), result::set);
        // The cache is saved only after sign-in reports error code 0, so the account stored is the
        // one just signed in.
        assertEquals(0, await(result).errorCode);
        accounts.saveInAppAccountCache();
        return ((ToyLoginResult) result.get()).result;
    }

    private ToyLoginResult change(String guid, AtomicReference<NXPProviderAuthenticationInfo> info) throws InterruptedException {
        AtomicReference<ToyLoginResult> result = new AtomicReference<>();
        // The callback is a Kotlin function type, so the Java lambda must return Unit.INSTANCE.
        accounts.changeInAppAccount(activity, guid, (loginResult, authInfo) -> {
            info.set(authInfo);
            result.set(loginResult);
            return Unit.INSTANCE;
        });
        return await(result);
    }

    private static List<String> guids(List<NPInAppAccountInfo> list) {
        List<String> guids = new ArrayList<>();
        for (NPInAppAccountInfo info : list) {
            guids.add(info.getGuid());
        }
        return guids;
    }

    @Test
    public void accountsAreSwitchedToAndRemoved() throws InterruptedException {
        ToyLoginResult.ResultSet first = signInAndKeep("fb-first");
        ToyLoginResult.ResultSet second = signInAndKeep("fb-second");
        // The newest sign-in comes first: after signing in first and then second, the list reads
        // second, first.
        assertEquals(List.of(second.guid, first.guid), guids(accounts.getInAppAccountInfoList()));
        AtomicReference<List<NPInAppAccountInfo>> observed = new AtomicReference<>();
        NPInAppAccountObserver observer = observed::set;
        accounts.addInAppAccountChangeObserver(observer);

        AtomicReference<NXPProviderAuthenticationInfo> info = new AtomicReference<>();
        // Switching back to the first account returns its guid, and as npToken the token issued
        // when it signed in.
        ToyLoginResult switched = change(first.guid, info);
        assertEquals(0, switched.errorCode);
        assertEquals(first.guid, switched.result.guid);
        assertEquals(first.token, switched.result.npToken);
        assertEquals(FACEBOOK, info.get().getLoginType());
        assertEquals("fb-first", info.get().getId());
        // With the first account now current, a further switch request yields ALREADY_LOGIN rather
        // than a new session.
        assertEquals(NXToyErrorCode.ALREADY_LOGIN.getCode(), change(second.guid, info).errorCode);

        // Idling first flushes any notification already queued by the switch, and clearing
        // observed afterwards lets await catch only the list sent for the removal.
        ShadowLooper.idleMainLooper();
        observed.set(null);
        assertTrue(accounts.removeInAppAccountInfo(first.guid));
        assertEquals(List.of(second.guid), guids(await(observed)));
        // Removal returns before the server drops the user, so this polls up to 300 times with a
        // 10 ms sleep (about 3 s), idling the looper each time, until userOf finds no user for
        // that guid and token.
        for (int i = 0; i < 300 && AccountEndpoints.userOf(first.guid, first.token) != null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNull(AccountEndpoints.userOf(first.guid, first.token));
        // A guid that is no longer stored cannot be switched to and gives INVALID_NPSN.
        assertEquals(NXToyErrorCode.INVALID_NPSN.getCode(), change(first.guid, info).errorCode);
        // The observer is removed so later tests on the same singleton do not call into this
        // test's sink.
        accounts.removeInAppAccountChangeObserver(observer);
    }
}

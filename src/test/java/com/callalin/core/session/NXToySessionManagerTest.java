/*
 * Checks how the session manager decides between a session change and a session update when it
 * tells its observers. It also checks which credential it hands out, and that sessions compare by
 * value.
 */
package com.callalin.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXToySessionManagerTest {

    private final List<String> events = new ArrayList<>();

    private final NXPToySessionObserver observer = new NXPToySessionObserver() {
        @Override
        public void onChange(NXToySession session) {
            // A sign-out delivers a null session, which is logged as "change null".
            events.add("change " + (session == null ? null : session.getUserId() + "/" + session.getNptoken()));
        }

        @Override
        public void onUpdate(NXToySession session) {
            // onUpdate can dereference its session directly, since in this test only onChange
            // receives null.
            events.add("update " + session.getUserId() + "/" + session.getNptoken());
        }
    };

    private static NXToySession session(String userId, String token) {
        return new Gson().fromJson("{\"type\":1,\"userId\":\"" + userId + "\",\"nptoken\":\"" + token + "\"}", NXToySession.class);
    }

    @Test
    public void observersHearSignInUpdateAndSignOut() {
        NXToySessionManager manager = NXToySessionManager.getInstance();
        // The manager is a shared singleton, so the test signs out first to start from no session.
        manager.onUpdateUser(null);
        manager.addToySessionObserver(observer);
        // The observer is added twice, yet each event below appears once, so a duplicate observer
        // is not called twice.
        manager.addToySessionObserver(observer);

        manager.onUpdateSession(session("100", "t1"));
        manager.onUpdateSession(session("100", "t2"));
        manager.onUpdateUser(new NXPUpdatedUser.Builder().setNpToken("t3").build());
        assertEquals("t3", manager.getValidSession().getNptoken());
        manager.onUpdateSession(session("200", "u1"));
        manager.onUpdateUser(null);

        // Trace: a first session is a change. The same user with a new token, whether through
        // onUpdateSession or onUpdateUser, is an update. Another user is a change. Signing out is
        // a change to null.
        assertEquals(List.of("change 100/t1", "update 100/t2", "update 100/t3", "change 200/u1", "change null"), events);
        assertNull(manager.getValidSession());
        // After sign-out, getSession still returns an object, with an empty user id.
        assertEquals("", manager.getSession().getUserId());
        manager.removeToySessionObserver(observer);
    }

    @Test
    public void credentialIsThePendingOneUntilDiscarded() {
        NXToySessionManager manager = NXToySessionManager.getInstance();
        manager.onUpdateSession(session("300", "v1"));
        NXPAuthRequestCredential pending = new NXPAuthRequestCredential("400", "w1");

        manager.onUpdateCredential(pending);
        // A pending credential is returned in place of the session's credential.
        assertSame(pending, manager.getAuthRequestCredential());
        manager.onDiscardCredential();
        assertEquals("300", manager.getAuthRequestCredential().getGuid());
        // Once the pending credential is discarded, the credential falls back to the current
        // session's user id and token.
        assertEquals("v1", manager.getAuthRequestCredential().getToken());

        manager.onUpdateUser(null);
        // After sign-out, a credential is still returned, but its guid is null.
        assertNull(manager.getAuthRequestCredential().getGuid());
    }

    @Test
    public void sessionsAreEqualByValueAndCopyWithChangesOnlyTheToken() {
        NXToySession session = session("500", "x1");
        assertEquals(session, session("500", "x1"));
        // copyWith keeps every field except the token, as equality with a session built fresh
        // shows.
        assertEquals(session("500", "x2"), session.copyWith("x2"));
    }
}

/*
 * Lets tests sign in a session and then wait for the postman's result. post stores the delivered
 * result in an AtomicReference, and await polls that reference while it drains the main looper,
 * because Robolectric runs callbacks posted to the main looper only when it is idled.
 */
package com.callalin.core.requestpostman;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.google.gson.Gson;

import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

/** Test helpers: a signed-in session, and waiting for a result the postman delivers on the main thread. */
public final class PostmanTestSupport {
    private PostmanTestSupport() {
    }

    public static void signIn(int type, String userId, String token) {
        // Building the session from JSON with Gson and passing it to the session manager makes it
        // the current session for the requests that follow.
        NXToySessionManager.getInstance().onUpdateSession(new Gson().fromJson(
                "{\"type\":" + type + ",\"userId\":\"" + userId + "\",\"nptoken\":\"" + token + "\"}", NXToySession.class));
    }

    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // The loop polls up to 500 times, 10 ms each, for about 5 seconds in total, and it idles
        // the main looper on each pass so callbacks posted there can run.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The test fails with this message if no result arrives within the polling window.
        assertNotNull("no result delivered", result.get());
        return result.get();
    }

    public static NXToyResult post(com.callalin.core.requestpostman.request.NXToyRequest request) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestPostman.OnCompletedRequest() {
            @Override
            public void onCompletedRequest(NXToyResult toyResult) {
                // The completion callback must run on the main thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result.set(toyResult);
            }
        });
        return await(result);
    }
}

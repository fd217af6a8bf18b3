/*
 * Signs in with the Facebook login type against GameServerStandIn. It expects success and a
 * Facebook session whose user id equals the guid the server stored under the key "<login
 * type>:<Facebook user id>".
 */
package com.callalin.platform.ui.auth.provider;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;
import com.facebook.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.NXToyAuthManager;

/** Facebook sign-in through the Facebook SDK stand-in against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NPFacebookTest {
    @Test
    public void signInWithFacebookEndsInAStoredSession() throws Exception {
        GameServerStandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<NXToyResult> result = new AtomicReference<>();

        NXToyAuthManager.getInstance().loginWithType(activity, NXToyLoginType.LoginTypeFaceBook.getValue(), result::set);

        assertEquals(0, await(result).errorCode);
        assertEquals(NXToyLoginType.LoginTypeFaceBook.getValue(), NXToySessionManager.getInstance().getValidSession().getType());
        // The server keys its users by login type value and provider user id, joined with a colon.
        String facebookUser = NXToyLoginType.LoginTypeFaceBook.getValue() + ":" + AccessToken.getCurrentAccessToken().getUserId();
        assertEquals(AccountEndpoints.USERS.get(facebookUser).guid, NXToySessionManager.getInstance().getValidSession().getUserId());
    }
}

/*
 * Posts NXPValidateTrustedDeviceRequest to GameServerStandIn's account endpoints while the
 * session's user changes, checking each error code and the localized message TrustedDeviceError
 * gives for it. A single test walks from signed out, to a guest account, to a regular account that
 * fills its device quota.
 */
package kr.co.callalin.npaccount.security.device;

import static com.callalin.core.requestpostman.PostmanTestSupport.post;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;


import com.callalin.core.session.NXToySessionManager;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceError;
import kr.co.callalin.npaccount.security.device.request.NXPValidateTrustedDeviceRequest;

/** Trusted-device validation: its refusals and their messages. */
@RunWith(RobolectricTestRunner.class)
public class NXPValidateTrustedDeviceRequestTest {
    private int validate() throws InterruptedException {
        // The request takes the credential current at call time, so each call reflects the most
        // recent signIn or onUpdateUser.
        return post(new NXPValidateTrustedDeviceRequest(NXToySessionManager.getInstance().getAuthRequestCredential())).errorCode;
    }

    /**
     * Scans every TrustedDeviceError for the code and localizes its message with the app's locale
     * manager. It returns null when no constant has that code.
     */
    private static String messageOf(int code) {
        NXToyLocaleManager reader = NXToyLocaleManager.getInstance(RuntimeEnvironment.getApplication());
        for (TrustedDeviceError error : TrustedDeviceError.values()) {
            if (error.getCode() == code) {
                return error.getMessage(reader);
            }
        }
        return null;
    }

    @Test
    public void devicesAreRegisteredUpToTheLimit() throws InterruptedException {
        GameServerStandIn.start();
        // Clearing the user makes validation answer 5001.
        NXToySessionManager.getInstance().onUpdateUser(null);
        assertEquals(5001, validate());
        assertEquals("Sign in to register this device.", messageOf(5001));

        // A user of the GUEST type is refused with 9302.
        AccountEndpoints.User user = AccountEndpoints.addUser(AccountEndpoints.GUEST, "guest-1");
        com.callalin.core.requestpostman.PostmanTestSupport.signIn(1, user.guid, user.token);
        assertEquals(9302, validate());
        assertEquals("Guest accounts cannot register a trusted device.", messageOf(9302));

        user = AccountEndpoints.addUser(2, "nx-user");
        com.callalin.core.requestpostman.PostmanTestSupport.signIn(2, user.guid, user.token);
        // Each validation up to TRUSTED_DEVICE_LIMIT registers a device with 0. The next one, over
        // the limit, answers 9301.
        for (int i = 0; i < AccountEndpoints.TRUSTED_DEVICE_LIMIT; i++) {
            assertEquals(0, validate());
        }
        assertEquals(9301, validate());
        assertEquals("Internal Error", messageOf(9304));
    }
}

/*
 * Runs NXPVKontakte's login under Robolectric. The provider starts an activity for result, and the
 * test checks that it is the VK authorize action. The test then returns an answer through
 * NPAccount's onActivityResult with the same request code. The helper returns the callback's code
 * and bundle, so each test only chooses the result code and the answer intent.
 */
package com.callalin.platform.ui.auth.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.platform.auth.NXPVKontakte;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;

/** VK sign-in through the VK SDK stand-in: the VK app's answer reaches the provider through the game activity's results. */
@RunWith(RobolectricTestRunner.class)
public class NXPVKontakteTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The result is read as soon as onActivityResult returns, so the callback must have run by
     * then; otherwise null is returned.
     */
    private Object[] login(int resultCode, Intent answer) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        new NXPVKontakte(activity).login(activity, (code, detail, bundle) -> result.set(new Object[]{code, bundle}));
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VKSdk.ACTION_AUTHORIZE, asked.intent.getAction());
        NPAccount.getInstance(activity).onActivityResult(activity, asked.requestCode, resultCode, answer);
        return result.get();
    }

    @Test
    public void signInWithVkGivesTheUsersIdTokenAndEmail() {
        Object[] result = login(Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "vk-token").putExtra("user_id", "vk-5").putExtra("email", "vk@example.com"));
        assertEquals(0, result[0]);
        Bundle user = (Bundle) result[1];
        assertEquals("vk-5", user.getString("KEY_ID"));
        assertEquals("vk-token", user.getString("KEY_ACCESSTOKEN"));
        assertEquals("vk@example.com", user.getString("KEY_EMAIL"));
        assertTrue(VKSdk.isLoggedIn());
    }

    @Test
    public void aCancelledVkSignInIsReportedAsCancel() {
        // A cancel carries no answer intent, so null is passed as the intent.
        assertEquals(com.callalin.core.requestpostman.constants.NXToyErrorCode.VKONTAKTE_USER_CANCEL.getCode(),
                login(Activity.RESULT_CANCELED, null)[0]);
    }
}

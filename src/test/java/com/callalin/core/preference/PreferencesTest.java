/*
 * Checks that the encrypted preferences store values encrypted on disk but read back in plain form
 * with their type intact. It also checks that the common controller keeps cached responses and a
 * stable installation UUID.
 */
package com.callalin.core.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void encryptedValuesRoundTripAndAreNotStoredInPlainText() {
        // commit is used so the writes finish before the second instance reads them.
        new NXPEncryptedSharedPreferences(context, "secret").edit()
                .putString("token", "np-token-123")
                .putInt("count", 7)
                .putBoolean("flag", true)
                .putStringSet("ids", Collections.singleton("a1"))
                .commit();

        // A new instance reads them back with the stored key.
        SharedPreferences reread = new NXPEncryptedSharedPreferences(context, "secret");
        assertEquals("np-token-123", reread.getString("token", null));
        assertEquals(7, reread.getInt("count", 0));
        assertTrue(reread.getBoolean("flag", false));
        assertEquals(Collections.singleton("a1"), reread.getStringSet("ids", null));
        // getAll also returns decrypted values with their original types.
        assertEquals(7, reread.getAll().get("count"));
        assertEquals("fallback", reread.getString("missing", "fallback"));

        // This reads the raw preferences file of the same name, without going through decryption.
        String stored = context.getSharedPreferences("secret", Context.MODE_PRIVATE).getString("token", "");
        assertFalse(stored.contains("np-token"));

        reread.edit().remove("token").commit();
        // A removed key falls back to the default value.
        assertNull(reread.getString("token", null));
    }

    @Test(expected = ClassCastException.class)
    public void readingAValueAsAnotherTypeFails() {
        SharedPreferences preferences = new NXPEncryptedSharedPreferences(context, "typed");
        // A value keeps the type it was stored with.
        preferences.edit().putString("count", "7").commit();
        // Reading a string as an int throws ClassCastException, just as plain SharedPreferences
        // does.
        preferences.getInt("count", 0);
    }

    @Test
    public void responseCacheAndInstallationIdPersist() {
        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
        controller.setCachedResponse("UserConsent_guid", "cafe");
        assertEquals("cafe", controller.getCachedResponse("UserConsent_guid"));
        controller.removeCacheResponse("UserConsent_guid");
        // A removed cached response reads as an empty string, not null.
        assertEquals("", controller.getCachedResponse("UserConsent_guid"));

        String uuid = controller.getUUID();
        assertEquals(uuid, controller.getUUID());
        // The value is generated once and persisted, and 36 is the length of a UUID in its
        // hyphenated text form.
        assertEquals(36, uuid.length());
    }
}

/*
 * Reads string resources through NXPLocalizedString, with a locale name or with null, and checks
 * that resource id 0 gives an empty string rather than an error.
 */
package com.callalin.core_ktx.core.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.callalin.maplem.commonpackage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NXPLocalizedStringTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsThePinnedStringInTheGivenLocale() {
        assertEquals("com.callalin.maplem", NXPLocalizedString.INSTANCE.getText(context, "ko_KR", R.string.package_name));
        assertEquals("Game view", NXPLocalizedString.INSTANCE.getText(context, null, R.string.game_view_content_description));
    }

    @Test
    public void noResourceGivesAnEmptyString() {
        assertEquals("", NXPLocalizedString.INSTANCE.getText(context, "en", 0));
    }
}

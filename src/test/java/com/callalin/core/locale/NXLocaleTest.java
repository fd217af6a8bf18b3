/*
 * Checks the locale and country constants and how the locale manager picks a country and a locale.
 * A non-empty stored server country wins, otherwise the device country is used, and the locale
 * always follows the device.
 */
package com.callalin.core.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.callalin.core.preference.NXToyCommonPreferenceController;

import kr.co.callalin.npaccount.NXToyLocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NXLocaleTest {

    @Test
    public void codesGiveTheConstantsCallersCompareWith() {
        // The lookup accepts hyphenated and lower-case codes and returns the shared constants, so
        // identity checks work.
        assertSame(NXLocale.LOCALE.KO_KR, NXLocale.LOCALE.of("ko-KR"));
        assertSame(NXLocale.COUNTRY.Korea, NXLocale.COUNTRY.of("kr"));
        assertEquals("BR", NXLocale.COUNTRY.of("br").getCountryCode());
        // The locale code keeps the underscore form.
        assertEquals("pt_BR", NXLocale.LOCALE.of("pt_BR").getLocaleCode());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void countryIsTheServersElseTheDevicesAndLocaleTheDevices() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        // An empty stored country means the device country is used.
        NXToyCommonPreferenceController.getInstance().setCountry("");
        assertSame(NXLocale.COUNTRY.Japan, localeManager.getCountry());
        assertSame(NXLocale.LOCALE.JA_JP, localeManager.getLocale());

        NXToyCommonPreferenceController.getInstance().setCountry("KR");
        // The stored country wins over the device country.
        assertSame(NXLocale.COUNTRY.Korea, localeManager.getCountry());
    }
}

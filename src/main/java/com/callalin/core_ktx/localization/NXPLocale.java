/*
 * Turns locale and country strings into value objects. The three known locales and the two known
 * countries come back as shared constants, and any other code gets a new instance holding its
 * normalized text. LOCALE.of falls back to the JVM default locale for null or empty input and
 * replaces hyphens before it matches case-insensitively. COUNTRY.of first trims and upper-cases
 * its input with getCountryCode. Both types compare and hash by their stored code, so a new
 * instance equals another with the same text.
 */
package com.callalin.core_ktx.localization;

import java.util.Locale;

/**
 * The locale and country the SDK shows its strings in. A device or server value that has no constant
 * here still gets its own instance, so its code is kept.
 */
public class NXPLocale {

    public static final class LOCALE {
        public static final LOCALE KO_KR = new LOCALE("ko_KR");
        public static final LOCALE EN_US = new LOCALE("en_US");
        public static final LOCALE JA_JP = new LOCALE("ja_JP");

        private final String localeCode;

        private LOCALE(String localeCode) {
            this.localeCode = localeCode;
        }

        /** "ko_KR", "ko-KR" and a java.util.Locale's toString() give the same constant. */
        public static LOCALE of(String localeCode) {
            // For example, "ko-KR" becomes "ko_KR" and returns KO_KR, while "fr-FR" becomes
            // "fr_FR" and returns a new instance.
            String code = localeCode == null || localeCode.isEmpty() ? Locale.getDefault().toString() : localeCode;
            code = code.replace('-', '_');
            for (LOCALE locale : new LOCALE[]{KO_KR, EN_US, JA_JP}) {
                if (locale.localeCode.equalsIgnoreCase(code)) {
                    return locale;
                }
            }
            // Input can be empty only when the default locale's toString() is empty, as for the
            // root locale; that case falls back to EN_US.
            return code.isEmpty() ? EN_US : new LOCALE(code);
        }

        public String getLocaleCode() {
            return localeCode;
        }

        @Override
        public boolean equals(Object o) {
            // The match is case-sensitive, so new instances of "fr_fr" and "fr_FR" are not equal,
            // even though of() matches the constants in any case.
            return o instanceof LOCALE && ((LOCALE) o).localeCode.equals(localeCode);
        }

        @Override
        public int hashCode() {
            return localeCode.hashCode();
        }

        @Override
        public String toString() {
            return localeCode;
        }
    }

    public static final class COUNTRY {
        public static final COUNTRY Korea = new COUNTRY("KR");
        public static final COUNTRY Japan = new COUNTRY("JP");

        private final String countryCode;

        private COUNTRY(String countryCode) {
            this.countryCode = countryCode;
        }

        public static COUNTRY of(String countryCode) {
            String code = NXPLocale.getCountryCode(countryCode);
            // For example, " kr " becomes "KR" and returns Korea, while null becomes "" and
            // returns a new COUNTRY with an empty code.
            return Korea.countryCode.equals(code) ? Korea : Japan.countryCode.equals(code) ? Japan : new COUNTRY(code);
        }

        public String getCountryCode() {
            return countryCode;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof COUNTRY && ((COUNTRY) o).countryCode.equals(countryCode);
        }

        @Override
        public int hashCode() {
            return countryCode.hashCode();
        }

        @Override
        public String toString() {
            return countryCode;
        }
    }

    /** The ISO code in upper case, "" for none. */
    public static String getCountryCode(String country) {
        // Locale.ROOT keeps upper-casing independent of the device language; under a Turkish
        // default locale, a lowercase "i" would not become a plain "I".
        return country == null ? "" : country.trim().toUpperCase(Locale.ROOT);
    }
}

package com.callalin.core.locale;

import com.callalin.core_ktx.localization.NXPLocale;

/**
 * The name the Java side gives NXPLocale: NXLocale.LOCALE and NXLocale.COUNTRY are NXPLocale's.
 */
public class NXLocale extends NXPLocale {
}

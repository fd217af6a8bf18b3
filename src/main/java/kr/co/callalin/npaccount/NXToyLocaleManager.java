/*
 * Answers locale and country questions from the SDK's common preferences, falling back to the
 * device defaults. It reads localized strings through NXPLocalizedString with the current locale
 * code. One lazily created instance serves the whole process.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Resources;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core_ktx.core.utils.NXPLocalizedString;
import com.callalin.core_ktx.localization.NXPStringResourceReader;

import java.util.Locale;

/**
 * The locale the SDK shows its strings in (the SDK setting, else the device's) and the user's country
 * (the server's, else the device's).
 */
public class NXToyLocaleManager implements NXPStringResourceReader {

    private static NXToyLocaleManager instance;

    private final Context context;

    private NXToyLocaleManager(Context context) {
        // Only the application context is kept, so the static singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized NXToyLocaleManager getInstance(Context context) {
        // The first caller's context is used; later calls return the same instance and ignore
        // their argument.
        if (instance == null) {
            instance = new NXToyLocaleManager(context);
        }
        return instance;
    }

    public static NXToyLocaleManager getInstance() {
        return getInstance(NXPApplicationManager.getInstance());
    }

    public NXLocale.LOCALE getLocale() {
        return NXLocale.LOCALE.of(NXToyCommonPreferenceController.getInstance().getLocale());
    }

    public NXLocale.COUNTRY getCountry() {
        String country = NXToyCommonPreferenceController.getInstance().getCountry();
        // An empty stored country falls back to the device's default locale: "" on a device set to
        // en_US gives US.
        return NXLocale.COUNTRY.of(country.isEmpty() ? Locale.getDefault().getCountry() : country);
    }

    @Override
    public String getString(int resourceId) {
        // The locale setting is read on each call, so a changed setting applies to the next
        // string.
        return getString(resourceId, getLocale().getLocaleCode());
    }

    @Override
    public String getString(int resourceId, String localeCode) {
        return NXPLocalizedString.INSTANCE.getText(context, localeCode, resourceId);
    }

    /** The string, or defaultValue when the resource is missing. */
    public String getStringEx(int resourceId, String defaultValue) {
        // Only Resources.NotFoundException is caught; any other failure still propagates.
        try {
            return getString(resourceId);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }
}

package com.callalin.platform.auth.playnow;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The PlayNow account kept on this device: its identifier stands for the user and its credential. It is
 * kept in the PlayNow provider's preferences, so clearing them forgets it.
 */
public class NXPLocalCredential {
    private static final String PREFERENCES = "NPAuthPlugin_PlayNow";
    private static final String KEY_IDENTIFIER = "localCredential";

    public final String identifier;

    private NXPLocalCredential(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The device's PlayNow account, or null when there is none. */
    public static NXPLocalCredential load(Context context) {
        String identifier = preferences(context).getString(KEY_IDENTIFIER, null);
        return identifier == null ? null : new NXPLocalCredential(identifier);
    }

    /** The device's PlayNow account, made and kept at the first call. */
    public static NXPLocalCredential loadOrCreate(Context context) {
        NXPLocalCredential credential = load(context);
        if (credential == null) {
            credential = new NXPLocalCredential(UUID.randomUUID().toString());
            preferences(context).edit().putString(KEY_IDENTIFIER, credential.identifier).commit();
        }
        return credential;
    }

    public static void delete(Context context) {
        preferences(context).edit().remove(KEY_IDENTIFIER).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

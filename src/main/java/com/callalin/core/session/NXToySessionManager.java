package com.callalin.core.session;

import android.content.SharedPreferences;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.preference.NXPEncryptedSharedPreferences;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the signed-in user's session (kept encrypted across runs) and tells the observers when it changes.
 */
public class NXToySessionManager {

    private static final String SESSION_KEY = "NXToySession";
    private static final NXToySession NO_SESSION = new NXToySession();

    private static NXToySessionManager instance;

    private final List<NXPToySessionObserver> observers = new CopyOnWriteArrayList<>();
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private NXToySession session;
    private NXPAuthRequestCredential pendingCredential;
    private NXPProviderAuthenticationInfo pendingAuthenticationInfo;

    private NXToySessionManager() {
        preferences = new NXPEncryptedSharedPreferences(NXPApplicationManager.getInstance(), "NXToySessionPref");
        String json = preferences.getString(SESSION_KEY, null);
        session = json == null ? NO_SESSION : gson.fromJson(json, NXToySession.class);
    }

    public static synchronized NXToySessionManager getInstance() {
        if (instance == null) {
            instance = new NXToySessionManager();
        }
        return instance;
    }

    /** The current session; an empty one (type 0, no user) when no one is signed in. */
    public NXToySession getSession() {
        return session;
    }

    /** The current session when a user is signed in, else null. */
    public NXToySession getValidSession() {
        return session.getUserId().isEmpty() || session.getNptoken().isEmpty() ? null : session;
    }

    public NXToySession getOtpUserSession() {
        return NO_SESSION;
    }

    public int getAuthProviderCode() {
        return session.getType();
    }

    /** A credential set for a pending sign-in step, else the signed-in user's. */
    public NXPAuthRequestCredential getAuthRequestCredential() {
        if (pendingCredential != null) {
            return pendingCredential;
        }
        NXToySession validSession = getValidSession();
        return validSession == null ? new NXPAuthRequestCredential(null, null)
                : new NXPAuthRequestCredential(validSession.getUserId(), validSession.getNptoken());
    }

    public void onUpdateCredential(NXPAuthRequestCredential credential) {
        pendingCredential = credential;
    }

    /** The provider's credential of a sign-in that the server held back, else null. */
    public NXPProviderAuthenticationInfo getPendingAuthenticationInfo() {
        return pendingAuthenticationInfo;
    }

    public void setPendingAuthenticationInfo(NXPProviderAuthenticationInfo info) {
        pendingAuthenticationInfo = info;
    }

    public void onDiscardCredential() {
        pendingCredential = null;
    }

    public void addToySessionObserver(NXPToySessionObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeToySessionObserver(NXPToySessionObserver observer) {
        observers.remove(observer);
    }

    /**
     * Sets the signed-in user's session: the observers get onUpdate for the same user, else onChange.
     */
    public synchronized void onUpdateSession(NXToySession newSession) {
        boolean sameUser = newSession.getUserId().equals(session.getUserId());
        save(newSession);
        for (NXPToySessionObserver observer : observers) {
            if (sameUser) {
                observer.onUpdate(newSession);
            } else {
                observer.onChange(newSession);
            }
        }
    }

    /**
     * Applies the changed values to the signed-in user's session (onUpdate); null signs the user out
     * (onChange(null)).
     */
    public synchronized void onUpdateUser(NXPUpdatedUser updatedUser) {
        if (updatedUser == null) {
            pendingCredential = null;
            save(NO_SESSION);
            for (NXPToySessionObserver observer : observers) {
                observer.onChange(null);
            }
            return;
        }
        NXToySession updated = session;
        if (updatedUser.npToken != null) {
            updated = updated.copyWith(updatedUser.npToken);
        }
        if (updatedUser.loginTermsList != null) {
            updated = updated.copyWithLoginTermsList(updatedUser.loginTermsList);
        }
        onUpdateSession(updated);
    }

    private void save(NXToySession newSession) {
        session = newSession;
        preferences.edit().putString(SESSION_KEY, gson.toJson(newSession)).commit();
    }
}

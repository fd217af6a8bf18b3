/*
 * PlayNow sign-in runs the inherited guest flow, but takes its account id from a credential stored
 * on the device. Signing out deletes that credential before the guest sign-out runs.
 */
package com.callalin.platform.ui.auth.provider.playnow;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.playnow.NXPLocalCredential;
import com.callalin.platform.ui.auth.provider.guest.NXPGuest;

import kr.co.callalin.android.sns.NPAuthListener;

/**
 * PlayNow sign-in: an account of this device like a guest's, kept as the local credential (NXPLocalCredential),
 * which a sign-out forgets.
 */
public class NXPPlayNow extends NXPGuest {
    public NXPPlayNow(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "PlayNow";
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypePlayNow.getValue();
    }

    @Override
    protected String getAccountId(boolean create) {
        // With create true, a credential is loaded or made on first use. With false, only an
        // existing one is read, so a device without one yields a null account id and nothing is
        // written.
        NXPLocalCredential credential = create ? NXPLocalCredential.loadOrCreate(applicationContext) : NXPLocalCredential.load(applicationContext);
        return credential == null ? null : credential.identifier;
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // The local credential is removed first; the inherited guest sign-out then runs with the
        // same listener.
        NXPLocalCredential.delete(context);
        super.logout(context, listener);
    }
}

package kr.co.callalin.npaccount.policy;

import android.app.Activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.terms.NXPTermsManager;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The user's policies: on the toy server the funds-settlement (Japan) birth year and month; on the device
 * the notifications the terms turn on.
 */
public class NXPPolicyManager {
    private static NXPPolicyManager instance;

    public static synchronized NXPPolicyManager getInstance() {
        if (instance == null) {
            instance = new NXPPolicyManager();
        }
        return instance;
    }

    private NXPPolicyManager() {
    }

    /**
     * Turns on or off each policy (the terms' types, e.g. "adToast", "nightToast") of the login terms as the
     * user answered the term (kept on the device), then runs the runnable on the main thread. The new terms are
     * those answered in this sign-in, whose toasts the terms manager has shown.
     */
    public void setAllEnabledPolicy(Activity activity, List<NXToyTerm> loginTermsList, List<NXToyTerm> newTermsList, Runnable runnable) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("NXPPolicy", Context.MODE_PRIVATE).edit();
        for (NXToyTerm terms : loginTermsList) {
            if (terms.type != null) {
                for (String type : terms.type) {
                    editor.putBoolean(type, terms.isAgree == NXPTermsManager.TERMS_AGREE);
                }
            }
        }
        editor.commit();
        activity.runOnUiThread(runnable);
    }

    /**
     * Stores the signed-in user's birth year and month ("yyyyM") and answers, on the main thread,
     * an NXToyFundsSettlementPolicyResult whose isSubscription tells the confirmation to show.
     */
    public void putFundsSettlementPolicy(Activity activity, String date, NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyPutFundsSettlementPolicyRequest(date), listener::onResult);
    }
}

package kr.co.callalin.npaccount.policy;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The user's policies on the toy server: the funds-settlement (Japan) birth year and month.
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
     * Stores the signed-in user's birth year and month ("yyyyM") and answers, on the main thread,
     * an NXToyFundsSettlementPolicyResult whose isSubscription tells the confirmation to show.
     */
    public void putFundsSettlementPolicy(Activity activity, String date, NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyPutFundsSettlementPolicyRequest(date), listener::onResult);
    }
}

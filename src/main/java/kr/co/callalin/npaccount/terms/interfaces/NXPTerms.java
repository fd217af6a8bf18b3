/*
 * Contract for the terms service; every method reports its outcome through a listener instead of a
 * return value.
 */
package kr.co.callalin.npaccount.terms.interfaces;

import android.app.Activity;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.toy.listener.NPListener;

/** The terms service: list, show, agree. */
public interface NXPTerms {
    interface NXPAgreeTermsListener {
        void onResult(NXToyAgreeTermResult result);
    }

    /**
     * Passed to show so the implementation can hand back a new npToken.
     */
    interface NXPUpdateNpTokenCallback {
        void onUpdate(String npToken);
    }

    void getTermsList(NPListener listener);

    void show(Activity activity, List<NXToyTerm> termList, boolean isCancelableConfirm, String ticket, NPListener listener, NXPUpdateNpTokenCallback updateNpTokenCallback);

    void agree(Activity activity, List<NXToyTerm> termList, String ticket, String iivKey, NXPAgreeTermsListener listener);

    /**
     * Unlike agree, it takes no activity, ticket or key and reports through NPListener rather than
     * NXPAgreeTermsListener.
     */
    void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termList, NPListener listener);
}

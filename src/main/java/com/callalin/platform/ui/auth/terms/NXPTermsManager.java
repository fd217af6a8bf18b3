package com.callalin.platform.ui.auth.terms;

import android.app.Activity;

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;
import com.callalin.platform.ui.model.NUIError;

import java.util.List;

import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;

/**
 * The platform UI's terms manager: the SDK's terms manager (kr...terms.NXPTermsManager) in the platform's
 * callback forms.
 */
public class NXPTermsManager extends kr.co.callalin.npaccount.terms.NXPTermsManager {
    private static final NXPTermsManager instance = new NXPTermsManager();

    public interface NUIFetchTermsListCallback {
        void onResult(List<NXToyTerm> termsList, NUIError error);
    }

    public static NXPTermsManager getInstance() {
        return instance;
    }

    private NXPTermsManager() {
    }

    /** After enterToy: the terms not answered yet are shown; the listener gets success once all are answered. */
    public void checkAdditionalTermsFromEnterToy(Activity activity, List<NXToyTerm> termsList, NUILegacyListener listener,
                                                 NXPTerms.NXPUpdateNpTokenCallback updateNpTokenCallback) {
        checkAdditionalTermsFromEnterToy(activity, termsList, 0, listener::onResult, updateNpTokenCallback);
    }

    /** The terms list, asked with the credential that the caller has set on the session manager. */
    public void getTermsList(NXPAuthRequestCredential credential, NUIFetchTermsListCallback callback) {
        getTermsList(result -> {
            if (result.errorCode != AuthErrorCode.Success.value || !(result instanceof NXToyTermsListResult)) {
                callback.onResult(null, new NUIError(result.errorCode, String.valueOf(result.errorText), result.errorDetail, null));
                return;
            }
            callback.onResult(((NXToyTermsListResult) result).result.terms, null);
        });
    }
}

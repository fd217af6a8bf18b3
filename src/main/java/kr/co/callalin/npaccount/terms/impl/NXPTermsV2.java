/*
 * Carries out terms work for the manager. It sends requests through the shared request postman and
 * shows the agreement dialog. Results reach callers through listeners only when a request
 * completes. Agreement uses one of two request types: the ticket form, which also sends the device
 * UUID, or the plain form. A successful agreement sets the phone-number flag for the current
 * account. Agreeing without a toy-token update writes the submitted terms and the returned npToken
 * into the session user before the listener runs.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPUpdatedUser;

import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithTicketRequest;
import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithoutUpdateToyTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsV2 implements NXPTerms {

    @Override
    public void getTermsList(final NPListener listener) {
        // The terms list is requested with the argument "app".
        NXToyGetTermsListRequest request = new NXToyGetTermsListRequest("app");
        NXToyRequestListener requestListener = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // A null listener is allowed; the result is then simply dropped.
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        };

        NXToyRequestPostman.getInstance().postRequest(request, requestListener);
    }

    @Override
    public void show(Activity activity, List<NXToyTerm> termList, boolean isCancelableConfirm, String ticket, NPListener listener, NXPUpdateNpTokenCallback updateNpTokenCallback) {
        NXPTermsDialog dialog = NXPTermsDialog.newInstance(activity, isCancelableConfirm);
        dialog.setAgreeTermsList(termList);
        dialog.setResultListener(listener);
        dialog.setUpdateNpTokenCallback(updateNpTokenCallback);

        // A null or empty ticket leaves the dialog without one.
        if (NXStringUtil.isNotEmpty(ticket)) {
            dialog.setTicket(ticket);
        }

        dialog.showDialog(activity, "NXPTermsDialog");
    }

    @Override
    public void agree(Activity activity, final List<NXToyTerm> termList, final String ticket, final String iivKey, final NXPAgreeTermsListener listener) {
        NXToyRequestListener requestListener = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The cast comes before the error check, so both request types must produce an
                // NXToyAgreeTermResult even on failure.
                NXToyAgreeTermResult agreeResult = (NXToyAgreeTermResult) result;

                if (agreeResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The flag is set only on success, and before the listener runs, so the
                    // listener already sees it.
                    resetPhoneNumberFlag();
                }

                if (listener != null) {
                    listener.onResult(agreeResult);
                }
            }
        };

        // A non-empty ticket selects the ticket request, which adds the device UUID from
        // preferences; otherwise the plain request sends only the terms and iivKey.
        if (NXStringUtil.isNotEmpty(ticket)) {
            String uuid = NXToyCommonPreferenceController.getInstance().getUUID();
            NXPAgreeTermsWithTicketRequest request = new NXPAgreeTermsWithTicketRequest(ticket, uuid, iivKey, termList);
            NXToyRequestPostman.getInstance().postRequest(request, requestListener);
        } else {
            NXToyAgreeTermsRequest request = new NXToyAgreeTermsRequest(termList, iivKey);
            NXToyRequestPostman.getInstance().postRequest(request, requestListener);
        }
    }

    private void resetPhoneNumberFlag() {
        // The flag is stored per account, keyed by the guid of the current auth credential.
        String guid = NXToySessionManager.getInstance().getAuthRequestCredential().getGuid();
        NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(guid, true);
    }

    @Override
    public void agreeTermsWithoutUpdateToyToken(final List<NXToyTerm> termList, final NPListener listener) {
        NXPAgreeTermsWithoutUpdateToyTokenRequest request = new NXPAgreeTermsWithoutUpdateToyTokenRequest(termList);
        NXToyRequestListener requestListener = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The session user changes only on success. The stored terms are the ones the
                // caller submitted, not a list sent back by the server.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXPAgreeTermsWithoutUpdateToyTokenResult agreeTermsWithoutUpdateToyTokenResult = (NXPAgreeTermsWithoutUpdateToyTokenResult) result;

                    NXPUpdatedUser updatedUser = new NXPUpdatedUser.Builder()
                            .setLoginTermsList(termList)
                            .setNpToken(agreeTermsWithoutUpdateToyTokenResult.result.npToken)
                            .build();

                    NXToySessionManager.getInstance().onUpdateUser(updatedUser);
                }

                // The listener gets the raw result on success and failure alike, after any session
                // update.
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        };

        NXToyRequestPostman.getInstance().postRequest(request, requestListener);
    }
}

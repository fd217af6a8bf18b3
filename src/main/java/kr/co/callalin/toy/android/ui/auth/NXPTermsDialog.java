/*
 * A dialog that shows the terms a user has not yet agreed to, records checkbox changes in the
 * caller's term list, and submits the agreement through the terms manager. The caller must supply
 * the term list, and normally the ticket and listeners, through the setters before the view is
 * built, because createView iterates agreeTermsList directly. Both buttons end in onAgree. It
 * checks the required terms and marks untouched optional terms as declined. When a parental
 * identity verification term applies, it first fetches a state and web token, then opens the
 * verification page, and only then calls agreeTerms with the returned key. Success, server errors
 * and user cancels are reported to resultListener with a request tag, and the dialog is dismissed
 * afterwards.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.iiv.NXPInsignIdentityVerification;
import kr.co.callalin.npaccount.auth.request.NXPEncryptForIdentityVerificationRequest;
import kr.co.callalin.npaccount.auth.result.NXPEncryptForIdentityVerificationResponse;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsItem;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Throughout this class, isAgree is 0 for a term not yet answered, 1 when checked or agreed, and 2
 * when unchecked or declined.
 */
public class NXPTermsDialog extends NPDialogBase implements NXPTermsView.NXPTermsAgreementStateChangeListener,
                                                            NXPTermsView.NXPTermsAgreementButtonClickListener,
                                                            NXPTermsView.NXPTermsViewContentsButtonClickListener {
    public static final String TAG = "NXPTermsDialog";

    private static final String KEY_IS_NEED_REQUIRED_TERMS = "isNeedRequiredTerms";

    /**
     * Only the theme and the required-terms flag travel in the arguments bundle, and createView
     * reads the flag back. The term list, ticket and listeners are set on the instance afterwards.
     */
    public static NXPTermsDialog newInstance(Activity activity, boolean isNeedRequiredTerms) {
        NXPTermsDialog termsDialog = new NXPTermsDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putBoolean(KEY_IS_NEED_REQUIRED_TERMS, isNeedRequiredTerms);

        termsDialog.setArguments(bundle);

        return termsDialog;
    }

    /**
     * Receives the state and web token from the encryption request; onAgree forwards them to the
     * verification page.
     */
    public interface EncryptForIdentityVerificationCallback {
        void onEncryptForIdentityVerification(String state, String webToken);
    }

    private NPListener resultListener;
    private NXPTerms.NXPUpdateNpTokenCallback updateTokenCallback;
    private NXPTermsView termsView;
    private NXToyLocaleManager localeManager;
    /**
     * The full list from the caller, changed in place as the user answers and returned in the
     * success result.
     */
    private List<NXToyTerm> agreeTermsList;
    /**
     * The entries with isAgree 0 when the view is built. They are the same objects as in
     * agreeTermsList, so later changes show through both lists.
     */
    private List<NXToyTerm> displayedTermsList;
    private String ticket;
    private NXPTermsManager termsManager;
    /**
     * When true, the back button asks for confirmation instead of cancelling at once.
     */
    private boolean isNeedRequiredTerms;

    @Override
    protected void activityCreated() {
        // With nothing to agree to, a success-shaped result with an empty terms list is posted
        // after 100 ms and the dialog closes itself.
        if (agreeTermsList == null || agreeTermsList.isEmpty()) {
            ToyLog.d("Terms list is null or empty");

            Runnable task = new Runnable() {
                @Override
                public void run() {

                    NXToyTermResult toyResult = new NXToyTermResult();
                    toyResult.result.terms = new ArrayList<NXToyTerm>();
                    toyResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();

                    if (null != resultListener) {
                        resultListener.onResult(toyResult);
                    }
                    dismiss();
                }
            };

            getMainHandler().postDelayed(task, 100);
        }
    }

    @Override
    public View createView() {
        Bundle bundle = getArguments();

        // Defaults to false when the argument is absent.
        isNeedRequiredTerms = bundle.getBoolean(KEY_IS_NEED_REQUIRED_TERMS, false);
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        termsManager = NXPTermsManager.getInstance();

        displayedTermsList = new ArrayList<NXToyTerm>();
        boolean isParentalIdentityVerificationNeeded = false;
        // Example: isAgree values 0, 1, 0 leave two displayed terms. If either of those has a type
        // containing parentaliv, the extra description is shown.
        for (NXToyTerm term : agreeTermsList) {
            if (0 == term.isAgree) {
                displayedTermsList.add(term);
                if (term.type.contains("parentaliv")) {
                    isParentalIdentityVerificationNeeded = true;
                }
            }
        }

        // Terms View
        termsView = (NXPTermsView)View.inflate(applicationContext, R.layout.nxp_terms_view, null);
        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);
        termsView.setTermsList(displayedTermsList, agreeTermsList, localeManager.getCountry());
        termsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));
        termsView.setDescriptionTextView(localeManager.getString(R.string.npres_terms_description_text));
        if (isParentalIdentityVerificationNeeded) {
            termsView.setParentalIdentityVerificationDescriptionText(localeManager.getString(R.string.npres_terms_description_text_for_parental_iv));
        }
        termsView.setLeftButtonText(localeManager.getString(R.string.npterms_start_btn));
        // Judged on the full list, so terms agreed earlier count and the button can start enabled.
        termsView.setLeftButtonEnabled(termsManager.isAgreeAllRequiredTerms(agreeTermsList));
        termsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_all_and_start_btn));
        termsView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        return termsView;
    }

    @Override
    public void onBackPressed() {

        // Back presses are ignored while a request is in progress, so an in-flight agreement is
        // not also reported as a cancel.
        if (isShowingProgressDialog()) {
            return;
        }

        if(isNeedRequiredTerms){
            showCancelConfirmAlert();
            return;
        }

        // The cancel result carries LOGIN_USER_CANCELED with the AgreeTerms tag, and the same
        // localized message is used for both text and detail.
        String errString = localeManager.getString(R.string.npres_logincancel);
        NXToyResult resultMsg = new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), errString, errString);
        resultMsg.requestTag = NXToyRequestTag.AgreeTerms.getValue();

        if (null != resultListener) {
            resultListener.onResult(resultMsg);
        }

        super.onBackPressed();
    }

    public void setResultListener(NPListener listener) {
        resultListener = listener;
    }

    public void setUpdateNpTokenCallback(NXPTerms.NXPUpdateNpTokenCallback callback) {
        updateTokenCallback = callback;
    }

    public void setAgreeTermsList(List<NXToyTerm> agreeTermsList) {
        this.agreeTermsList = agreeTermsList;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public void onCheckBoxClick(NXToyTerm initTerm, boolean isChecked) {
        NXToyTerm term = null;
        // Looks the term up by termID so that the change lands on the entry in agreeTermsList,
        // which is the list submitted and returned.
        for(NXToyTerm itr : agreeTermsList) {
            if(initTerm.termID == itr.termID) {
                term = itr;
                break;
            }
        }
        if(null == term) return;

        // A term that has been answered never returns to 0.
        term.isAgree = isChecked ? 1 : 2;

        if (termsManager.isAgreeAllRequiredTerms(agreeTermsList)) {
            termsView.setLeftButtonEnabled(true);
        } else {
            termsView.setLeftButtonEnabled(false);
        }

        // cTermsID lists the terms that depend on this one; without it only the button state
        // changes.
        if (initTerm.cTermsID == null || initTerm.cTermsID.isEmpty()) {
            return;
        }

        Map<Integer, NXPTermsItem> termsItemMap = termsView.getTermsItemListToMap();

        // Example: term 10 has cTermsID [11, 12]. Unchecking 10 sets 11 and 12 to declined and
        // disables their items. Checking 10 again re-enables them but leaves them declined. IDs
        // with no item in the view are skipped.
        for (int itr: initTerm.cTermsID) {
            if (termsItemMap.containsKey(itr)) {
                NXPTermsItem termsItem = termsItemMap.get(itr);

                // The item's tag holds its term object, so the decline is written on that object.
                NXToyTerm nxToyTerm = (NXToyTerm)termsItem.getTag();
                if (term.isAgree != 1) {
                    nxToyTerm.isAgree = 2;
                    termsItem.setTermsItemEnabled(false);
                } else {
                    termsItem.setTermsItemEnabled(true);
                }
            }
        }
    }

    @Override
    public void onShowTerms(String title, int termID) {
        termsManager.showTermsDetail(getActivity(), termID);
    }

    @Override
    public void onRightButtonClick() {
        // Ticks every checkbox in the view. Only agreeTermsList entries whose termID is among the
        // displayed terms are set to 1; the rest keep their value.
        termsView.setAllCheckBoxChecked(true);

        Map<Integer, NXToyTerm> displayedTermsMap = termsManager.termsListToTermsMap(displayedTermsList);
        for (NXToyTerm term : agreeTermsList) {
            NXToyTerm displayedTerm = displayedTermsMap.get(term.termID);
            if (displayedTerm != null) {
                term.isAgree = 1;
            }
        }

        // onAgree still runs its required-terms check.
        onAgree();
    }

    @Override
    public void onLeftButtonClick() {
        onAgree();
    }

    private void onAgree() {
        // Shows a toast and keeps the dialog open, with no result sent.
        if (!termsManager.isAgreeAllRequiredTerms(agreeTermsList)) {
            ToyLog.d("Not Agree to all the required terms");
            NXPToastUtil.show(applicationContext, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG);
            return;
        }

        // Optional terms left untouched are submitted as declined, so no optional entry is sent
        // with isAgree 0.
        for (NXToyTerm term : agreeTermsList) {
            if ((term.optional == 1) && (term.isAgree == 0)) {
                term.isAgree = 2; // Not Agree
            }
        }

        // Only displayed terms are checked. A required parentaliv term, or an optional one the
        // user agreed to, triggers verification; an optional one that was declined does not.
        boolean isParentalIdentityVerificationNeeded = false;
        for (NXToyTerm term : displayedTermsList) {
            if (term.type.contains("parentaliv")) {
                if ((term.optional == 0) || (term.isAgree == 1)) {
                    isParentalIdentityVerificationNeeded = true;
                }
            }
        }

        if (isParentalIdentityVerificationNeeded == false) {
            agreeTerms(null);
        } else {
            // The chain is: encryption request, then state and web token, then the verification
            // page, then iivKey, then agreeTerms. A failed encryption is reported inside
            // encryptForIdentityVerification, and a failure on the page is reported through
            // onFail.
            encryptForIdentityVerification((state, webToken) ->
                    showInsignIdentityVerificationPage(getActivity(), state, webToken, new InternalCallback() {
                        @Override
                        public void onSuccess(String iivKey) {
                            agreeTerms(iivKey);
                        }

                        @Override
                        public void onFail(NXToyResult result) {
                            if (null != resultListener) {
                                resultListener.onResult(result);
                            }
                            dismiss();
                        }
                    }));
        }
    }

    /**
     * 약관 동의 요청
     */
    private void agreeTerms(final String iivKey) {
        // While the progress dialog is up, onBackPressed returns early.
        showProgressDialog();

        NXPTerms.NXPAgreeTermsListener callback = termsResult -> {
            // A failure copies the server's error fields into a SaveTermsOfAgree result and closes
            // both dialogs.
            if (termsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (null != resultListener) {
                    NXToyTermResult toyResult = new NXToyTermResult();
                    toyResult.errorCode = termsResult.errorCode;
                    toyResult.errorText = termsResult.errorText;
                    toyResult.errorDetail = termsResult.errorDetail;
                    toyResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
                    resultListener.onResult(toyResult);
                }
                dismissProgressDialog();
                dismiss();
                return;
            }

            final String npToken = termsResult.result.npToken;
            // update npToken
            if (updateTokenCallback != null && NXStringUtil.isNotEmpty(npToken)) {
                updateTokenCallback.onUpdate(npToken);
            }

            if (null != resultListener) {
                NXToyTermResult toyResult = new NXToyTermResult();
                // The success result carries the caller's own list with all answers filled in.
                toyResult.result.terms = agreeTermsList;
                toyResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
                resultListener.onResult(toyResult);
            }

            dismissProgressDialog();
            dismiss();
        };
        // iivKey is null when no verification was needed.
        termsManager.agree(getActivity(), agreeTermsList, ticket, iivKey, callback);
    }

    private void showCancelConfirmAlert(){
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
        builder.setMessage(localeManager.getString(R.string.npres_term_cancel_confirm_msg))
                .setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // Clearing the flag makes the next onBackPressed skip this alert and
                        // report the cancel.
                        isNeedRequiredTerms = false;
                        onBackPressed();
                    }
                })
                .setNegativeButton(localeManager.getString(R.string.npres_cancel), null);
        builder.create().show();
    }

    public void encryptForIdentityVerification(EncryptForIdentityVerificationCallback callback) {
        NXPEncryptForIdentityVerificationRequest request = new NXPEncryptForIdentityVerificationRequest();
        // On failure the result uses the AgreeTerms tag, unlike the SaveTermsOfAgree tag in
        // agreeTerms, and the dialog closes without calling the callback.
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (NXToyErrorCode.SUCCESS.getCode() != result.errorCode) {
                if (null != resultListener) {
                    NXToyResult toyResult = new NXToyResult(result.errorCode, result.errorText, result.errorDetail);
                    toyResult.requestTag = NXToyRequestTag.AgreeTerms.getValue();
                    resultListener.onResult(toyResult);
                }
                dismiss();
                return;
            }

            // On success the result is cast to the response type to read the state and web token.
            NXPEncryptForIdentityVerificationResponse response = (NXPEncryptForIdentityVerificationResponse)result;
            callback.onEncryptForIdentityVerification(response.result.state, response.result.webToken);
        });
    }

    private interface InternalCallback {
        void onSuccess(String iivKey);
        void onFail(NXToyResult nxToyResult);
    }

    public void showInsignIdentityVerificationPage(final Activity activity, final String state, final String webToken, final InternalCallback callback) {
        // Verification targets the parent, and the method references connect the page's success
        // and failure outcomes to the InternalCallback.
        new NXPInsignIdentityVerification().showPage(activity, NXPInsignIdentityVerification.Target.PARENT, state, webToken,
                callback::onSuccess, callback::onFail);
    }
}

/*
 * Shows a dialog listing the terms the user has not yet answered, records each checkbox choice on
 * the shared term objects, and submits the answers through NXPTermsManager. setAgreeTermsList must
 * be called before the view is created, because createView filters that list to pick the displayed
 * terms; the listener, ticket and token callback are also injected through setters. When a
 * displayed parental-verification term is required or agreed, submission first issues a web token
 * and runs parental identity verification, then passes the returned key to the agree request.
 * Every outcome (empty list, cancel, failure, success) goes to resultListener, and the dialog then
 * dismisses itself, except after a network error.
 */
package com.callalin.platform.ui.auth.terms.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.utils.NXPActivityUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.core_ktx.core.networking.NXPError;
import com.callalin.core_ktx.core.utils.NXPNetworkUtil;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.iiv.NUIInsignIdentityVerification;
import com.callalin.platform.ui.auth.terms.NXPTermsManager;
import com.callalin.platform.ui.auth.terms.interfaces.NXPTerms;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.common.NUIProgressBar;
import com.callalin.platform.ui.interfaces.NUIProgress;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyTermResult;

public class NXPTermsDialog extends NUIDialogBase implements NUITermsView.NXPTermsAgreementStateChangeListener,
        NUITermsView.NXPTermsAgreementButtonClickListener,
        NUITermsView.NXPTermsViewContentsButtonClickListener,
        NUIProgress {
    public final static String TAG = NXPTermsDialog.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the flag that createView reads back.
     */
    private static final String KEY_IS_NEED_REQUIRED_TERMS = "isNeedRequiredTerms";

    private NUITermsView termsView;
    private NUILegacyListener resultListener;
    private NXPTerms.NXPUpdateNpTokenCallback updateTokenCallback;
    /**
     * Supplied by the caller; the isAgree value of each entry is changed in place, and on success
     * this same list is returned as the result's terms.
     */
    private List<NXToyTerm> agreeTermsList;

    private String ticket;
    private NXPTermsManager termsManager;
    /**
     * Only the entries of agreeTermsList whose isAgree was 0 when the view was built; it drives
     * the "agree all" button and the parental-verification check.
     */
    private List<NXToyTerm> displayedTermsList;
    /**
     * When true, back or close asks for confirmation instead of cancelling at once; the confirm
     * button clears it.
     */
    private boolean isNeedRequiredTerms;
    private NUIProgressBar progressBar;
    private Context localizedContext;

    public NXPTermsDialog() {
    }

    /**
     * Only the theme and the required-terms flag travel in the arguments bundle; the terms list,
     * ticket and callbacks must be set with the setters after construction.
     */
    public static NXPTermsDialog newInstance(Activity activity, boolean isNeedRequiredTerms) {
        NXPTermsDialog dialog = new NXPTermsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putBoolean(KEY_IS_NEED_REQUIRED_TERMS, isNeedRequiredTerms);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowingProgress() {
        // isShown is true only when the bar and all its ancestors are visible, so a bar that is
        // not attached counts as not showing.
        return progressBar != null && progressBar.isShown();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Defaults to false when the argument is absent.
        isNeedRequiredTerms = getArguments().getBoolean(KEY_IS_NEED_REQUIRED_TERMS, false);
        localizedContext = NUILocaleManager.localizedContext(applicationContext);
        termsManager = NXPTermsManager.getInstance();
        displayedTermsList = new ArrayList<>();

        // isAgree: 0 = not answered yet, 1 = agreed, 2 = declined
        boolean hasParentalTerms = false;
        // Example: terms with isAgree 0, 1 and 2 yield a display list holding only the first; the
        // parental description appears only if such an unanswered term's type contains
        // "parentaliv".
        for (NXToyTerm term : agreeTermsList) {
            if (term.isAgree == 0) {
                displayedTermsList.add(term);
                if (term.type != null && term.type.contains("parentaliv")) {
                    hasParentalTerms = true;
                }
            }
        }

        termsView = (NUITermsView) inflater.inflate(R.layout.nxp_terms_view, container, false);
        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);

        // The view receives both lists, the unanswered ones to show and the full list.
        termsView.setTermsList(displayedTermsList, agreeTermsList, NUILocaleManager.getCountry());
        termsView.setTitleText(localizedContext.getString(R.string.npterms_terms_header));
        termsView.setDescriptionTextView(localizedContext.getString(R.string.npres_terms_description_text));
        if (hasParentalTerms) {
            termsView.setParentalIdentityVerificationDescriptionText(localizedContext.getString(R.string.npres_terms_description_text_for_parental_iv));
        }
        termsView.setLeftButtonText(localizedContext.getString(R.string.npterms_start_btn));
        // Checked against the whole list, so terms answered earlier count toward enabling the
        // start button.
        termsView.setLeftButtonEnabled(termsManager.isAgreeAllRequiredTerms(agreeTermsList));
        termsView.setRightButtonText(localizedContext.getString(R.string.npterms_agree_all_and_start_btn));

        termsView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // A full-size overlay added to the root layout, hidden until a request starts.
        progressBar = new NUIProgressBar(getActivity());
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setVisibility(View.GONE);
        termsView.addViewToRootLayout(progressBar);

        return termsView;
    }

    @Override
    protected void activityCreated() {
        // With nothing to show, a result with an empty terms list and the SaveTermsOfAgree tag is
        // reported, and the dialog is dismissed; both are posted to the main handler 100 ms later
        // rather than run inside this lifecycle callback.
        if (agreeTermsList == null || agreeTermsList.isEmpty()) {
            ToyLog.d("Terms list is null or empty");
            Runnable runnable = () -> {
                NXToyTermResult result = new NXToyTermResult();
                result.result.terms = new ArrayList<>();
                result.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
                if (resultListener != null) {
                    resultListener.onResult(result);
                }
                dismiss();
            };

            NXPActivityUtil.getMainHandler()
                    .postDelayed(runnable, 100);
        }
    }

    @Override
    public void onBackPressed() {
        // Back and close are ignored while the agree request is in progress.
        if (isShowingProgress()) {
            return;
        }

        if (isNeedRequiredTerms) {
            showCancelConfirmAlert();
        } else {
            String message = localizedContext.getString(R.string.npres_logincancel);
            // Non-required case: reports a LOGIN_USER_CANCELED result tagged AgreeTerms before
            // closing.
            NXToyResult result = new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), message, message);
            result.requestTag = NXToyRequestTag.AgreeTerms.getValue();
            if (resultListener != null) {
                resultListener.onResult(result);
            }
            super.onBackPressed();
        }
    }

    public void setResultListener(NUILegacyListener listener) {
        this.resultListener = listener;
    }

    public void setUpdateNpTokenCallback(NXPTerms.NXPUpdateNpTokenCallback updateTokenCallback) {
        this.updateTokenCallback = updateTokenCallback;
    }

    public void setAgreeTermsList(List<NXToyTerm> agreeTermsList) {
        this.agreeTermsList = agreeTermsList;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public void onCheckBoxClick(NXToyTerm checkedItem, boolean isChecked) {
        NXToyTerm checkedItemFromAgreeTermsList = null;

        // The clicked term is matched to the entry in agreeTermsList by termID; if none matches,
        // nothing is recorded and the button state is left as is.
        for (NXToyTerm item : agreeTermsList) {
            if (checkedItem.termID == item.termID) {
                checkedItemFromAgreeTermsList = item;
                break;
            }
        }

        if (checkedItemFromAgreeTermsList == null) {
            return;
        }

        // A checkbox answer is always 1 (agreed) or 2 (declined); it never returns to 0.
        checkedItemFromAgreeTermsList.isAgree = isChecked ? 1 : 2;

        // Re-evaluated after every click, so unchecking any required term disables the start
        // button again.
        if (termsManager.isAgreeAllRequiredTerms(agreeTermsList)) {
            termsView.setLeftButtonEnabled(true);
        } else {
            termsView.setLeftButtonEnabled(false);
        }

        // Child terms are only selectable while their parent term is agreed
        if (checkedItem.cTermsID != null && !checkedItem.cTermsID.isEmpty()) {
            Map<Integer, NUITermsViewItem> termsItems = termsView.getTermsItemListToMap();
            for (int id : checkedItem.cTermsID) {
                if (termsItems.containsKey(id)) {
                    NUITermsViewItem childItem = termsItems.get(id);
                    NXToyTerm childTerm = (NXToyTerm) childItem.getTag();
                    if (checkedItemFromAgreeTermsList.isAgree == 1) {
                        childItem.setTermsItemEnabled(true);
                    } else {
                        childTerm.isAgree = 2;
                        childItem.setTermsItemEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    public void onShowTerms(String title, int termId) {
        termsManager.showTermsDetail(getActivity(), termId);
    }

    @Override
    public void onRightButtonClick() {
        // Checks every box in the view, then sets isAgree to 1 on each term in the full list whose
        // termID is among the displayed terms; terms not displayed keep their earlier answer.
        termsView.setAllCheckBoxChecked(true);
        Map<Integer, NXToyTerm> displayedTermsMap = termsManager.termsListToTermsMap(displayedTermsList);
        for (NXToyTerm term : agreeTermsList) {
            if (displayedTermsMap.get(term.termID) != null) {
                term.isAgree = 1;
            }
        }
        onAgree();
    }

    @Override
    public void onLeftButtonClick() {
        // Start submits the answers as currently checked; onAgree still re-checks the required
        // terms itself.
        onAgree();
    }

    private void onAgree() {
        // Guards both buttons: if any required term is not agreed, a toast is shown and nothing is
        // sent.
        if (!termsManager.isAgreeAllRequiredTerms(agreeTermsList)) {
            ToyLog.d("Not Agree to all the required terms");
            NXPToastUtil.show(applicationContext, localizedContext.getString(R.string.need_terms_agree),
                    1);
            return;
        }

        boolean shouldDoParentIDV = false;
        // Optional terms left unanswered are submitted as declined (2).
        for (NXToyTerm term : agreeTermsList) {
            if (term.optional == 1 && term.isAgree == 0) {
                term.isAgree = 2;
            }
        }

        // Runs after the previous loop, so an optional parental term left unchecked is now 2 and
        // triggers no verification, while a required one always does, whatever its state.
        for (NXToyTerm displayedTerm : displayedTermsList) {
            if (displayedTerm.type != null && displayedTerm.type.contains("parentaliv") &&
                    (displayedTerm.optional == 0 || displayedTerm.isAgree == 1)) {
                shouldDoParentIDV = true;
                break;
            }
        }

        if (!shouldDoParentIDV) {
            // A null key means no identity verification took place.
            agreeTerms(null);
            return;
        }

        // Issues a web token, opens the parental verification page with it, and on success submits
        // with the returned key; a failure at either stage reports the error and dismisses. Only
        // the token failure result carries the AgreeTerms tag.
        NXPAuth.issueWebToken(new NXPAuth.EncryptForIdentityVerificationCallback() {
            @Override
            public void onComplete(final String context, String webToken) {
                showInsignIdentityVerificationPage(getActivity(), context, webToken, new InternalCallback() {
                    @Override
                    public void onSuccess(String iivKey) {
                        agreeTerms(iivKey);
                    }

                    @Override
                    public void onFailure(NUIError error) {
                        if (resultListener != null) {
                            resultListener.onResult(new NXToyResult(
                                    error.getCode(),
                                    error.getMessage(),
                                    error.getDetail()
                            ));
                        }

                        dismiss();
                    }
                });
            }

            @Override
            public void onFailure(NXPError error) {
                if (resultListener != null) {
                    NXToyResult result = new NXToyResult(error.getErrorCode(), error.getErrorText(), error.getErrorDetail());
                    result.requestTag = NXToyRequestTag.AgreeTerms.getValue();

                    resultListener.onResult(result);
                }

                dismiss();
            }
        });
    }

    /**
     * The progress bar shown here also blocks back presses until a response arrives.
     */
    private void agreeTerms(final String iivKey) {
        showProgress();

        NXPTerms.NXPAgreeTermsListener listener = result -> {
            final int errorCode = result.errorCode;

            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                // On a network error the progress is hidden and a toast shown, but the dialog
                // stays open so the user can press a button again.
                if (NXPNetworkUtil.isNetworkError(errorCode)) {
                    hideProgress();
                    NXPToastUtil.show(applicationContext, localizedContext.getString(R.string.npres_check_network),
                            1);
                } else {
                    // Any other error is passed on with its code, text and detail under the
                    // SaveTermsOfAgree tag, and the dialog closes.
                    if (resultListener != null) {
                        NXToyTermResult r = new NXToyTermResult();
                        r.errorCode = result.errorCode;
                        r.errorText = result.errorText;
                        r.errorDetail = result.errorDetail;
                        r.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
                        resultListener.onResult(r);
                    }

                    hideProgress();
                    dismiss();
                }
            } else {
                // On success a non-empty npToken is handed to the token callback before the
                // listener receives the updated terms list.
                String npToken = result.result.npToken;
                if (updateTokenCallback != null && NXStringUtil.isNotEmpty(npToken)) {
                    updateTokenCallback.onUpdate(npToken);
                }

                if (resultListener != null) {
                    NXToyTermResult r = new NXToyTermResult();
                    r.result.terms = agreeTermsList;
                    r.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
                    resultListener.onResult(r);
                }

                hideProgress();
                dismiss();
            }
        };

        // The ticket and the key (null without verification) are sent with the full list,
        // including terms that were answered before this dialog.
        termsManager.agree(agreeTermsList, ticket, iivKey, listener);
    }

    /**
     * Shown only when required terms are pending; the negative button has no listener, so it just
     * closes the alert.
     */
    private void showCancelConfirmAlert() {
        NUIAlertDialog alertDialog = new NUIAlertDialog(getActivity());
        alertDialog.setMessage(localizedContext.getString(R.string.npres_term_cancel_confirm_msg));
        alertDialog.setPositiveButton(localizedContext.getString(R.string.confirm), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Clearing the flag makes the repeated onBackPressed take the non-required branch,
                // which reports the cancel and closes the dialog.
                isNeedRequiredTerms = false;
                onBackPressed();
            }
        });
        alertDialog.setNegativeButton(localizedContext.getString(R.string.npres_cancel), null);
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Adapts InternalCallback into the success and failure method references that
     * NUIInsignIdentityVerification expects, always targeting PARENT verification.
     */
    public void showInsignIdentityVerificationPage(final Activity activity, final String state, final String token, final InternalCallback callback) {
        NUIInsignIdentityVerification authUI = new NUIInsignIdentityVerification();
        authUI.showPage(
                activity,
                NUIInsignIdentityVerification.Target.PARENT,
                state,
                token,
                callback::onSuccess,
                callback::onFailure
        );
    }

    /**
     * Callback that the verification page completes: onSuccess carries the key used for the agree
     * request, and onFailure carries the error that is reported.
     */
    private interface InternalCallback {
        void onSuccess(String iivKey);

        void onFailure(NUIError error);
    }
}

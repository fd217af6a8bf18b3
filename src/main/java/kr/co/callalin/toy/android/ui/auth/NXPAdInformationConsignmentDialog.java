/*
 * Shows a terms-agreement dialog in which the user must accept the policy terms before continuing.
 * The host has to call setTermsList before the view is built, because createView hands both lists
 * to the terms view. Checkbox callbacks change the isAgree flags of the policy terms in place and
 * enable or disable linked items. The agree button submits only when every policy term is marked
 * 1, then passes the terms manager's result to the listener and dismisses. The disagree button and
 * back press report a user-cancel result instead.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.npaccount.R;

import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsItem;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAdInformationConsignmentDialog extends NPDialogBase implements NXPTermsView.NXPTermsAgreementStateChangeListener, NXPTermsView.NXPTermsAgreementButtonClickListener, NXPTermsView.NXPTermsViewContentsButtonClickListener {

    public static final String TAG = NXPAdInformationConsignmentDialog.class.getSimpleName();

    private NXPTermsView termsView;
    private NPListener resultListener;
    private NXToyLocaleManager localeManager;
    /**
     * Terms handed to the terms manager along with the policy terms when agreement is submitted.
     */
    private List<NXToyTerm> agreeTermsList;
    /**
     * Terms whose isAgree flags are edited by checkbox clicks and checked before submitting; they
     * must all reach 1.
     */
    private List<NXToyTerm> policyTermsList;
    private NXPTermsManager termsManager;

    public static NXPAdInformationConsignmentDialog newInstance(Activity activity){
        NXPAdInformationConsignmentDialog dialog = new NXPAdInformationConsignmentDialog();

        Bundle bundle = new Bundle();

        bundle.putInt("android:theme",getToyDefaultTheme(activity));

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View createView(){
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        termsManager = NXPTermsManager.getInstance();
        termsView = (NXPTermsView) View.inflate(applicationContext, R.layout.nxp_terms_view, null);

        termsView.setCloseButtonVisibility(View.INVISIBLE);
        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);
        termsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));
        termsView.setDescriptionTextView(localeManager.getString(R.string.npres_terms_description_text));
        termsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_btn));
        termsView.setLeftButtonText(localeManager.getString(R.string.npterms_disagree_btn));
        termsView.setLeftButtonEnabled(true);
        // The policy list is passed first here, while setTermsList takes the agree list first.
        termsView.setTermsList(policyTermsList, agreeTermsList, NXToyLocaleManager.getInstance().getCountry());
        return termsView;
    }

    @Override
    public void onBackPressed(){
        // Back is ignored while the agreement request runs, so no cancel result can reach the
        // listener before the request's own result.
        if(progressDialog !=null && progressDialog.isShowing()){
            return;
        }

        NXToyResult result = new NXToyResult();
        // Cancelling reuses the login-cancel code but is tagged AgreeTerms, so the listener can
        // tell which step was cancelled.
        result.errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
        result.errorText = localeManager.getString(R.string.npres_logincancel);
        result.errorDetail = localeManager.getString(R.string.npres_logincancel);
        result.requestTag = NXToyRequestTag.AgreeTerms.getValue();

        if (resultListener != null) {
            resultListener.onResult(result);
        }

        super.onBackPressed();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setTermsList(List<NXToyTerm> agreeTermsList, List<NXToyTerm> policyTermsList) {
        this.agreeTermsList = agreeTermsList;
        this.policyTermsList = policyTermsList;
    }

    @Override
    public void onCheckBoxClick(NXToyTerm terms, boolean isAgree) {
        // Matches by termID and stops at the first match; a clicked term that is not in
        // policyTermsList changes no flag here.
        for(NXToyTerm policy : policyTermsList){
            if(terms.termID == policy.termID){
                // 1: agreed, 2: not agreed
                policy.isAgree = isAgree ? 1 : 2;
                break;
            }
        }

        // 연결된 약관 처리
        if(terms.cTermsID != null && !terms.cTermsID.isEmpty()){
            // Items are looked up by term ID; linked IDs that are absent from the map are skipped.
            Map<Integer, NXPTermsItem> map = termsView.getTermsItemListToMap();

            for(int cTermsId : terms.cTermsID){
                if(map.containsKey(cTermsId)){
                    NXPTermsItem item = map.get(cTermsId);
                    NXToyTerm cTerm = (NXToyTerm)item.getTag();
                    // When the parent reads 1, its linked items become enabled; otherwise each
                    // linked term is forced to 2 and its item disabled, so a child cannot stay
                    // agreed without its parent.
                    if(terms.isAgree == 1){
                        item.setTermsItemEnabled(true);
                    }else{
                        cTerm.isAgree = 2;
                        item.setTermsItemEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    public void onShowTerms(String termsName, int termNumber) {
        // Only the term number is used to find the detail page; termsName is not read.
        termsManager.showTermsDetail(getActivity(), termNumber);
    }

    @Override
    public void onRightButtonClick() {
        for(NXToyTerm term : policyTermsList){
            // Any value other than 1, such as 0 or 2, blocks submission and shows a toast; the
            // dialog stays open.
            if(term.isAgree != 1){
                ToyLog.d("Not Agree to all terms");
                NXPToastUtil.show(applicationContext, localeManager.getString(R.string.need_terms_agree), 1);
                return;
            }
        }

        // Shown before the request starts and dismissed in the callback below.
        progressDialog.show();

        // The list returned by the terms manager, built from both lists, is what gets submitted.
        List<NXToyTerm> changedTermsList = termsManager.changeTermsAgreementStatus(agreeTermsList, policyTermsList);
        termsManager.agreeTermsWithoutUpdateToyToken(changedTermsList, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (resultListener != null) {
                    resultListener.onResult(nxToyResult);
                }
                // The dialog closes after every result, success or failure, once the listener has
                // been told.
                dismiss();
            }
        });
    }

    @Override
    public void onLeftButtonClick() {
        // Declining is handled exactly like back: a cancel result is reported and the dialog
        // closes.
        onBackPressed();
    }
}

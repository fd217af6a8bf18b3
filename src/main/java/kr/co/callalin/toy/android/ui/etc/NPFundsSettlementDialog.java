/*
 * Collects a birth year and month for a funds-settlement check before a purchase, and reports the
 * outcome through an NPListener. The user picks a date in a date-picker dialog, which enables the
 * confirm button. Confirming asks again in an alert, then sends the date to the policy manager
 * while a progress dialog is shown. Depending on the returned subscription value, it opens either
 * a settlement confirm dialog or an item confirm dialog. Both receive the policy terms and send
 * their results back here, and every result goes through handleResult, which notifies the listener
 * and dismisses.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * TOY SDK 일본용 자금정산 (생년월일) 페이지 팝업
 */
public class NPFundsSettlementDialog extends NPDialogBase {
    public static final String TAG = "NPFundsSettlementDialog";

    public static final String KEY_ITEM_NAME =  "itemName";
    public static final String KEY_ITEM_PRICE = "itemPrice";

    /**
     * These are passed on to whichever follow-up dialog opens. Set them through setPolicyTerms
     * before validatePolicy runs.
     */
    private List<NXToyTerm> policyTerms;

    private String itemName;
    private String itemPrice;
    private String localeCode;
    private NPListener resultListener;
    /**
     * A value of -1 means no date has been picked yet. onConfirm refuses to continue until the
     * picker has set both fields.
     */
    private int currentYear = -1;
    private int currentMonth = -1;

    /**
     * The item name and price travel in the arguments so createView can read them back.
     */
    public static NPFundsSettlementDialog newInsatnce(Activity activity, String itemName, String itemPrice){
        NPFundsSettlementDialog npFundsSettlementDialog = new NPFundsSettlementDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", getToyDefaultTheme(activity));
        arguments.putString(NPFundsSettlementDialog.KEY_ITEM_NAME, itemName);
        arguments.putString(NPFundsSettlementDialog.KEY_ITEM_PRICE, itemPrice);
        npFundsSettlementDialog.setArguments(arguments);
        return npFundsSettlementDialog;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        NXPSettlementFundView settlementFundView = (NXPSettlementFundView) inflater.inflate(R.layout.nxp_settlement_fund_view, container, false);
        itemName = getArguments().getString(KEY_ITEM_NAME);
        itemPrice = getArguments().getString(KEY_ITEM_PRICE);
        // All texts use the Japanese locale, whatever the device locale is.
        localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();

        settlementFundView.setTitle(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_title, localeCode));
        // The description string is a format with one slot, filled with the item name.
        settlementFundView.setDescriptionText(String.format(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_desc, localeCode), itemName));

        NXPDatePickerView.NXPDatePcikerListener npDatePcikerListener = new NXPDatePickerView.NXPDatePcikerListener() {
            @Override
            public void onConfirm(int year, int month) {
                // This is the only place year and month are set, so the confirm button becomes
                // enabled only after a date is chosen.
                currentYear = year;
                currentMonth = month;

                String dateText = String.format(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_birthday, localeCode), currentYear, currentMonth);
                settlementFundView.setBirthDay(dateText);
                settlementFundView.setConfirmButtonEnabled(true);
            }

            // Cancelling the picker leaves any earlier date and the button state unchanged.
            @Override
            public void onCancel() {

            }
        };

        settlementFundView.setConfirmButton(NUILocaleManager.Companion.getString(applicationContext, R.string.confirm, localeCode), new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                NPFundsSettlementDialog.this.onConfirm();
            }
        });

        settlementFundView.setOnBirthDayEditTextClickListener(
                new NUIClickListener() {
                    @Override
                    public void onSwallowClick(View v) {
                        // The click can arrive after the fragment has left its activity. In that
                        // case no picker is shown.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        NXPDatePickerDialog dialog = NXPDatePickerDialog.newInstance(activity);
                        dialog.setDatePickerListener(npDatePcikerListener);
                        dialog.showDialog(activity, "NXPDatePickerDialog");
                    }
                }
        );

        settlementFundView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                NPFundsSettlementDialog.this.onClose();
            }
        });

        return settlementFundView;
    }

    /**
     * Back goes through onClose and reports a user cancel, instead of passing the event to the
     * base class.
     */
    @Override
    public void onBackPressed() {
        onClose();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * A null list is replaced by an empty one, so the follow-up dialogs always receive a non-null
     * list.
     */
    public void setPolicyTerms(List<NXToyTerm> terms) {
        if(terms != null){
            policyTerms = terms;
        } else {
            policyTerms = new ArrayList<>();
        }
    }

    /**
     * Stops here when no date has been picked, since both fields start at -1.
     */
    private void onConfirm(){
        if(currentYear < 1 || currentMonth < 1){
            return;
        }

        String confirmMessage = String.format(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_birthday_confirm_desc, localeCode), currentYear, currentMonth);
        NUIAlertDialog dialog = new NUIAlertDialog(getActivity());
        dialog.setMessage(confirmMessage);
        dialog.setPositiveButton(NUILocaleManager.Companion.getString(applicationContext, R.string.yes, localeCode), new NUIClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        validatePolicy();
                    }
                });
        // The No button has no listener, so choosing it sends nothing to the policy manager.
        dialog.setNegativeButton(NUILocaleManager.Companion.getString(applicationContext, R.string.no, localeCode), null);
        dialog.show();
    }

    private void validatePolicy(){
        // Year and month are joined without padding. For example, 1990 and 5 give "19905", and
        // 1990 and 12 give "199012".
        String date = String.format("%s%s", currentYear, currentMonth);
        showProgressDialog();
        NXPPolicyManager.getInstance().putFundsSettlementPolicy(getActivity(), date, result -> {
            // The progress dialog is dismissed before any branch runs, including the failure
            // branch.
            dismissProgressDialog();

            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                NXToyFundsSettlementPolicyResult fundsSettlementPolicyResult = (NXToyFundsSettlementPolicyResult)result;
                // A value of 0 or 2 opens the settlement confirm dialog, and 1 opens the item
                // confirm dialog. Any other value opens nothing, reports no result and leaves this
                // dialog open.
                int isSubscription = fundsSettlementPolicyResult.result.isSubscription;
                switch (isSubscription){
                    case 0:
                    case 2:{
                        NPSettlementFundConfirmDialog dialog = NPSettlementFundConfirmDialog.newInstance(getActivity(), itemName, itemPrice);
                        dialog.setPolicyTerms(policyTerms);
                        dialog.setResultListener(new NPSettlementFundConfirmDialog.NPSettlementFundConfirmListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                handleResult(result);
                            }

                            @Override
                            public void onClose() {
                                // Closing the follow-up dialog reports a user cancel through this
                                // dialog's onClose.
                                NPFundsSettlementDialog.this.onClose();
                            }

                            @Override
                            public void onCancel() {
                                // Back on that dialog only writes a log line. Nothing is reported
                                // to resultListener from here.
                                ToyLog.d("On click back button - NPSettlementFundConfirmDialog");
                            }
                        });
                        dialog.showDialog(getActivity(), "NPSettlementFundConfirmDialog");
                        break;
                    }

                    case 1:{
                        showSettlementFundItemConfirm();
                        break;
                    }
                }
            } else {
                // On failure, the error text from the result is shown as a toast, and this dialog
                // stays open.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NXPToastUtil.show(applicationContext, result.errorText, 0);
                    }
                });
            }
        });
    }

    /**
     * Both callbacks, confirm and close, pass the child dialog's result straight to handleResult.
     */
    private void showSettlementFundItemConfirm(){
        NPFundsSettlementItemConfirmDialog dialog = NPFundsSettlementItemConfirmDialog.newInstance(getActivity(), itemName, itemPrice);
        dialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
            @Override
            public void onConfirm(NXToyResult result) {
                handleResult(result);
            }

            @Override
            public void onClose(NXToyResult result){
                handleResult(result);
            }
        });
        dialog.setPolicyTerms(policyTerms);
        dialog.showDialog(getActivity(), "NPFundsSettlementItemConfirmDialog");
    }

    /**
     * Builds a result with the same code, texts and request tag as the item confirm dialog's back
     * press, so the listener sees one cancel shape from either screen.
     */
    private void onClose(){
        NXToyResult result = new NXToyResult();
        result.errorCode = NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode();
        result.errorText = "user cancel";
        result.errorDetail = "user cancel";
        result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
        handleResult(result);
    }

    /**
     * The listener is optional, and the dialog is dismissed whether or not one is set.
     */
    private void handleResult(NXToyResult result){
        if(resultListener != null){
            resultListener.onResult(result);
        }
        dismiss();
    }
}

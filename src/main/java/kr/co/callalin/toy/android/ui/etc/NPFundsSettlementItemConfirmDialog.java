/*
 * Shows the item name and price for a funds-settlement purchase, lists the policy terms as links
 * to their details, and reports the user's choice through NPSettlementFundItemConfirmListener.
 * Confirming asks again in an alert, and Yes sends a success result to onConfirm and dismisses.
 * The close button and back press both send a user-cancel result to onClose. Terms must be set
 * before createView reads them, and the listener must be set before any button is pressed.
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
import com.callalin.npaccount.R;
import com.callalin.platform.ui.auth.terms.NXPTermsManager;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundItemConfirmView;

public class NPFundsSettlementItemConfirmDialog extends NPDialogBase {
    public static final String TAG = "NPFundsSettlementItemConfirmDialog";

    public static final String KEY_ITEM_NAME =  "itemName";
    public static final String KEY_ITEM_PRICE = "itemPrice";

    private NPSettlementFundItemConfirmListener resultListener;
    private String itemName;
    private String itemPrice;
    private List<NXToyTerm> policyTerms;
    private String localeCode;

    /**
     * onConfirm receives a result with code 0 and empty texts. onClose receives the user-cancel
     * result built in onBackPressed.
     */
    public interface NPSettlementFundItemConfirmListener{
        void onConfirm(NXToyResult result);
        void onClose(NXToyResult result);
    }

    public static NPFundsSettlementItemConfirmDialog newInstance(Activity activity, String itemName, String itemPrice) {
        NPFundsSettlementItemConfirmDialog npFundsSettlementItemConfirmDialog = new NPFundsSettlementItemConfirmDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", getToyDefaultTheme(activity));
        arguments.putString(KEY_ITEM_NAME, itemName);
        arguments.putString(KEY_ITEM_PRICE, itemPrice);
        npFundsSettlementItemConfirmDialog.setArguments(arguments);
        return npFundsSettlementItemConfirmDialog;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        NXPSettlementFundItemConfirmView settlementFundItemConfirmView = (NXPSettlementFundItemConfirmView) inflater.inflate(R.layout.nxp_settlement_fund_item_confirm_view, container, false);

        itemName = getArguments().getString(KEY_ITEM_NAME);
        itemPrice = getArguments().getString(KEY_ITEM_PRICE);
        // The texts use the Japanese locale whatever the device settings are. The name and price
        // strings are formats, each filled with one value.
        localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        settlementFundItemConfirmView.setTitle(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_item_confirm_title, localeCode));
        settlementFundItemConfirmView.setItemNameText(String.format(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_item_confirm_name, localeCode), itemName));
        settlementFundItemConfirmView.setItemPriceText(String.format(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_item_confirm_price, localeCode), itemPrice));

        // The terms are read only here, so calling setPolicyTerms after the view is built adds no
        // rows.
        if(policyTerms != null) {
            int size = policyTerms.size();

            for (int i = 0; i < size; i++) {
                NXToyTerm nxToyTerm = policyTerms.get(i);

                // Null entries are skipped and get no row.
                if (nxToyTerm == null) {
                    continue;
                }

                settlementFundItemConfirmView.addTerm(nxToyTerm.title, new NUIClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // Each row's listener captures its own term, so a click opens the details
                        // for that term's termID.
                        NXPTermsManager.getInstance().showTermsDetail(getActivity(), nxToyTerm.termID);
                    }
                });
            }
        }

        settlementFundItemConfirmView.setOnConfirmButton(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_item_purchase, localeCode), new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                NPFundsSettlementItemConfirmDialog.this.onConfirm();
            }
        });

        settlementFundItemConfirmView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                // The close button uses the back-press path, so both report the same cancel
                // result.
                NPFundsSettlementItemConfirmDialog.this.onBackPressed();
            }
        });

        return settlementFundItemConfirmView;
    }


    @Override
    public void onBackPressed() {
        // Cancel result with code SETTLEMENT_FUND_USER_CANCELED and request tag GetPolicyList.
        // NPFundsSettlementDialog passes it on to its own listener and dismisses itself.
        NXToyResult result = new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode(), "user cancel", "user cancel");
        result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
        resultListener.onClose(result);

        // The listener is notified before the base class handles the back press.
        super.onBackPressed();
    }

    public void setResultListener(NPSettlementFundItemConfirmListener listener){
        this.resultListener = listener;
    }

    /**
     * A null list is stored as an empty list; otherwise the caller's list object itself is kept.
     */
    public void setPolicyTerms(List<NXToyTerm> terms){
        policyTerms = new ArrayList<>();
        if(terms != null){
            policyTerms = terms;
        }
    }

    private void onConfirm(){
        NUIAlertDialog dialog = new NUIAlertDialog(getActivity());
        // The message format takes the item name first, then the price.
        dialog.setMessage(String.format(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_item_confirm_desc, localeCode), itemName, itemPrice));
        dialog.setPositiveButton(NUILocaleManager.Companion.getString(applicationContext, R.string.yes, localeCode), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Code 0 with empty texts marks success. Its GetPolicyList tag matches the tag on
                // the cancel result.
                NXToyResult result = new NXToyResult(0, "", "");
                result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
                resultListener.onConfirm(result);
                // Dismiss comes after the callback, so the parent dialog's handleResult has
                // already run by this point.
                dismiss();
            }
        });

        dialog.setNegativeButton(NUILocaleManager.Companion.getString(applicationContext, R.string.no, localeCode), null);
        dialog.show();
    }
}

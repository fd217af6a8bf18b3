/*
 * Builds the confirmation page from data set before it is shown. newInstance puts the theme, item
 * name and item price into the arguments bundle, while setPolicyTerms and setResultListener fill
 * plain fields. createView reads all of them when the dialog builds its view, so terms set
 * afterwards add no links. Confirm, close and back each close the dialog and report through a
 * different one of the listener's three callbacks. Every label is fetched for the JA_JP locale
 * code, whatever the device's language.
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
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundItemConfirmView;

/**
 * The funds-settlement confirmation: the item's name and price with the policy terms (each opens its
 * page). Confirm completes with code 0, the close button closes, back cancels; the dialog then closes.
 */
public class NPSettlementFundConfirmDialog extends NPDialogBase {
    public interface NPSettlementFundConfirmListener {
        void onComplete(NXToyResult result);

        void onClose();

        void onCancel();
    }

    /**
     * Keys of the arguments bundle; createView reads these values back to fill the name and price
     * lines.
     */
    public static final String KEY_ITEM_NAME = "itemName";
    public static final String KEY_ITEM_PRICE = "itemPrice";

    private NPSettlementFundConfirmListener resultListener;
    /**
     * Starts empty, and setPolicyTerms turns null into an empty list, so the loop in createView
     * needs no null check.
     */
    private List<NXToyTerm> policyTerms = new ArrayList<>();

    public static NPSettlementFundConfirmDialog newInstance(Activity activity, String itemName, String itemPrice) {
        NPSettlementFundConfirmDialog dialog = new NPSettlementFundConfirmDialog();
        Bundle arguments = new Bundle();
        // The theme is taken from getToyDefaultTheme for the given activity; the activity is not
        // used for anything else here.
        arguments.putInt("android:theme", getToyDefaultTheme(activity));
        arguments.putString(KEY_ITEM_NAME, itemName);
        arguments.putString(KEY_ITEM_PRICE, itemPrice);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setPolicyTerms(List<NXToyTerm> terms) {
        policyTerms = terms != null ? terms : new ArrayList<>();
    }

    public void setResultListener(NPSettlementFundConfirmListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        NXPSettlementFundItemConfirmView view = (NXPSettlementFundItemConfirmView) inflater.inflate(R.layout.nxp_settlement_fund_item_confirm_view, container, false);
        // Each label below is looked up with this locale code, not the device's locale; only the
        // item name and price come from the caller.
        String localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        view.setTitle(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_title, localeCode));
        // The localized string serves as a format pattern, and the stored item name is passed into
        // it; the price line below works the same way with the stored price.
        view.setItemNameText(String.format(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_item_confirm_name, localeCode),
                getArguments().getString(KEY_ITEM_NAME)));
        view.setItemPriceText(String.format(NUILocaleManager.Companion.getString(applicationContext, R.string.npsettlementfund_item_confirm_price, localeCode),
                getArguments().getString(KEY_ITEM_PRICE)));
        for (NXToyTerm term : policyTerms) {
            // Null entries in the term list are skipped, so they add no link.
            if (term != null) {
                view.addTerm(term.title, new NUIClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // Each listener captures its own term, so every link opens that term's id;
                        // getActivity is read when the link is clicked.
                        NXPTermsManager.getInstance().showTermsDetail(getActivity(), term.termID);
                    }
                });
            }
        }
        view.setOnConfirmButton(NUILocaleManager.Companion.getString(applicationContext, R.string.confirm, localeCode), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // The result carries the SUCCESS code, empty message strings and the GetPolicyList
                // request tag.
                NXToyResult result = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
                result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
                // The dialog is dismissed before the listener hears the result; the close button
                // follows the same order.
                dismiss();
                if (resultListener != null) {
                    resultListener.onComplete(result);
                }
            }
        });
        view.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                dismiss();
                if (resultListener != null) {
                    resultListener.onClose();
                }
            }
        });
        return view;
    }

    @Override
    public void onBackPressed() {
        // Cancel is reported before super.onBackPressed handles the back press.
        if (resultListener != null) {
            resultListener.onCancel();
        }
        super.onBackPressed();
    }
}

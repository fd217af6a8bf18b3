package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;

/**
 * The funds-settlement item confirmation (layout nxp_settlement_fund_item_confirm_view): title, item
 * name and price, one link a policy term, the purchase button and a close button.
 */
public class NXPSettlementFundItemConfirmView extends LinearLayout {
    public NXPSettlementFundItemConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.settlementFundTitle)).setText(title);
    }

    public void setItemNameText(String itemName) {
        ((TextView) findViewById(R.id.settlementFundItemName)).setText(itemName);
    }

    public void setItemPriceText(String itemPrice) {
        ((TextView) findViewById(R.id.settlementFundItemPrice)).setText(itemPrice);
    }

    /** A term's title as a link below the item; the listener opens the term. */
    public void addTerm(String title, NUIClickListener listener) {
        TextView term = new TextView(getContext());
        term.setText(title);
        term.setOnClickListener(listener);
        ((ViewGroup) findViewById(R.id.settlementFundTerms)).addView(term);
    }

    public void setOnConfirmButton(String text, NUIClickListener listener) {
        Button button = findViewById(R.id.settlementFundConfirmButton);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    public void setOnCloseButtonClickListener(NUIClickListener listener) {
        findViewById(R.id.settlementFundCloseButton).setOnClickListener(listener);
    }
}

/*
 * Exposes the page's fields and buttons as setters that look up their view by id on every call and
 * leave all decisions to the caller. The birth-day field only shows text and reports clicks. The
 * caller opens the picker, writes the picked date back with setBirthDay, and decides with
 * setConfirmButtonEnabled when confirm can be pressed.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;

/**
 * The funds-settlement page (layout nxp_settlement_fund_view): title, description, the birth year and
 * month field that opens the picker, a confirm button enabled once a date is picked, and a close button.
 */
public class NXPSettlementFundView extends LinearLayout {
    public NXPSettlementFundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.settlementFundTitle)).setText(title);
    }

    public void setDescriptionText(String description) {
        ((TextView) findViewById(R.id.settlementFundDescription)).setText(description);
    }

    public void setBirthDay(String birthDay) {
        ((TextView) findViewById(R.id.settlementFundBirthDay)).setText(birthDay);
    }

    /**
     * Only the enabled state changes; the text and listener from setConfirmButton stay, and a
     * disabled button delivers no clicks.
     */
    public void setConfirmButtonEnabled(boolean enabled) {
        findViewById(R.id.settlementFundConfirmButton).setEnabled(enabled);
    }

    public void setConfirmButton(String text, NUIClickListener listener) {
        // Text and click listener are set in one call, so the button's label and its action come
        // from the same caller.
        Button button = findViewById(R.id.settlementFundConfirmButton);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    public void setOnBirthDayEditTextClickListener(NUIClickListener listener) {
        findViewById(R.id.settlementFundBirthDay).setOnClickListener(listener);
    }

    public void setOnCloseButtonClickListener(NUIClickListener listener) {
        findViewById(R.id.settlementFundCloseButton).setOnClickListener(listener);
    }
}

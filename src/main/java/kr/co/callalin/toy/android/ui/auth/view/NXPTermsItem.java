package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.callalin.core.session.model.NXToyTerm;

/**
 * One term of NXPTermsView: a check box with the term's title (ticked when it is agreed) and a button that
 * shows the term's text. Its tag is the term.
 */
public class NXPTermsItem extends LinearLayout {
    private final CheckBox checkBox;

    public NXPTermsItem(Context context, NXToyTerm term, NXPTermsView.NXPTermsAgreementStateChangeListener stateListener,
                        NXPTermsView.NXPTermsViewContentsButtonClickListener contentsListener) {
        super(context);
        setTag(term);
        checkBox = new CheckBox(context);
        checkBox.setText(term.title);
        checkBox.setChecked(term.isAgree == 1);
        checkBox.setOnClickListener(v -> {
            if (stateListener != null) {
                stateListener.onCheckBoxClick(term, checkBox.isChecked());
            }
        });
        Button showButton = new Button(context);
        showButton.setText(">");
        showButton.setOnClickListener(v -> {
            if (contentsListener != null) {
                contentsListener.onShowTerms(term.title, term.termID);
            }
        });
        addView(checkBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(showButton);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /** A disabled item can't be ticked: it shows unticked. */
    public void setTermsItemEnabled(boolean enabled) {
        checkBox.setEnabled(enabled);
        if (!enabled) {
            checkBox.setChecked(false);
        }
    }
}

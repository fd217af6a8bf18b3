/*
 * Binds an inflated terms layout. onFinishInflate wires the left and right buttons to whichever
 * button listener is set when the click happens. setTermsList rebuilds the container with one
 * NXPTermsItem per displayed term and indexes the items by term ID. Items capture the check-box
 * and contents listeners when they are built, so those two listeners must be set before
 * setTermsList. The ID-to-item map lets callers read each item's check box or tick them all at
 * once.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core_ktx.localization.NXPLocale;
import com.callalin.npaccount.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * The terms screen (R.layout.nxp_terms_view): title, description, one NXPTermsItem per shown term, and a
 * left and a right button.
 */
public class NXPTermsView extends LinearLayout {
    public interface NXPTermsAgreementStateChangeListener {
        void onCheckBoxClick(NXToyTerm term, boolean isChecked);
    }

    public interface NXPTermsAgreementButtonClickListener {
        void onRightButtonClick();

        void onLeftButtonClick();
    }

    public interface NXPTermsViewContentsButtonClickListener {
        void onShowTerms(String title, int termID);
    }

    /**
     * Passed into each item when it is built; replacing it later does not reach items that already
     * exist.
     */
    private NXPTermsAgreementStateChangeListener stateChangeListener;
    private NXPTermsAgreementButtonClickListener buttonClickListener;
    private NXPTermsViewContentsButtonClickListener contentsButtonClickListener;
    /**
     * Keyed by termID in insertion order, so iterating follows the order of displayedTerms. Two
     * terms with the same ID both appear in the container, but only the later item stays in the
     * map.
     */
    private final Map<Integer, NXPTermsItem> termsItems = new LinkedHashMap<>();

    public NXPTermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener field is read inside the click, so setTermsAgreementButtonClickListener may
        // be called at any time after inflation.
        findViewById(R.id.termsLeftBtn).setOnClickListener(v -> {
            if (buttonClickListener != null) {
                buttonClickListener.onLeftButtonClick();
            }
        });
        findViewById(R.id.termsRightBtn).setOnClickListener(v -> {
            if (buttonClickListener != null) {
                buttonClickListener.onRightButtonClick();
            }
        });
    }

    public void setTermsAgreementStateChangeListener(NXPTermsAgreementStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setTermsAgreementButtonClickListener(NXPTermsAgreementButtonClickListener listener) {
        buttonClickListener = listener;
    }

    public void setTermsViewContentButtonClickListener(NXPTermsViewContentsButtonClickListener listener) {
        contentsButtonClickListener = listener;
    }

    /** Shows an item for each of displayedTerms (allTerms and country choose nothing more here). */
    public void setTermsList(List<NXToyTerm> displayedTerms, List<NXToyTerm> allTerms, NXPLocale.COUNTRY country) {
        LinearLayout container = findViewById(R.id.termsItemContainer);
        // Clearing both the container and the map first makes each call replace the items instead
        // of adding to them.
        container.removeAllViews();
        termsItems.clear();
        for (NXToyTerm term : displayedTerms) {
            NXPTermsItem item = new NXPTermsItem(getContext(), term, stateChangeListener, contentsButtonClickListener);
            termsItems.put(term.termID, item);
            container.addView(item);
        }
    }

    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.title)).setText(text);
    }

    public void setDescriptionTextView(String text) {
        ((TextView) findViewById(R.id.termsDescription)).setText(text);
    }

    public void setParentalIdentityVerificationDescriptionText(String text) {
        // Also makes the text visible; nothing in this class hides it again.
        TextView view = findViewById(R.id.termsParentalIvDescription);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonText(String text) {
        ((Button) findViewById(R.id.termsLeftBtn)).setText(text);
    }

    public void setRightButtonText(String text) {
        ((Button) findViewById(R.id.termsRightBtn)).setText(text);
    }

    public void setLeftButtonEnabled(boolean enabled) {
        findViewById(R.id.termsLeftBtn).setEnabled(enabled);
    }

    public void setCloseButtonVisibility(int visibility) {
        findViewById(R.id.closeBtn).setVisibility(visibility);
    }

    public void setOnCloseButtonClickListener(NXClickListener listener) {
        // NXClickListener is passed straight to setOnClickListener, so it is a
        // View.OnClickListener.
        findViewById(R.id.closeBtn).setOnClickListener(listener);
    }

    public void setAllCheckBoxChecked(boolean checked) {
        // Sets each check box directly. This does not call the state-change listener, which items
        // attach as a click listener and which fires only on a real tap.
        for (NXPTermsItem item : termsItems.values()) {
            item.getCheckBox().setChecked(checked);
        }
    }

    public Map<Integer, NXPTermsItem> getTermsItemListToMap() {
        // Returns the live map, not a copy; the next setTermsList empties and refills it.
        return termsItems;
    }
}

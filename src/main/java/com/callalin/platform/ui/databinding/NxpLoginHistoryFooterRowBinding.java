/*
 * Binds the footer row. executeBindings lays out both texts for the orientation, picks the bottom
 * description from the e-mail flag and landscape mode, and attaches the show-e-mails click
 * listener. The listener arrives through its setter or setVariable, and each change requests a
 * rebind.
 */
package com.callalin.platform.ui.databinding;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.BR;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.history.NXPLoginHistoryUIBindingAdapter;
import com.callalin.platform.ui.base.NUIClickListener;

/**
 * Binding of the login history's footer row (normally generated): the description below the list and the link
 * that shows the accounts' e-mails (not shown for an empty history), laid out by the orientation.
 */
public class NxpLoginHistoryFooterRowBinding extends NxpLoginHistoryRowBinding {
    public final TextView tvBottomDescription;
    public final TextView tvShowAccountEmailInfo;
    private NUIClickListener mOnClickShowAccountEmailInfo;

    public NxpLoginHistoryFooterRowBinding(View root) {
        super(root);
        tvBottomDescription = root.findViewById(R.id.tvBottomDescription);
        tvShowAccountEmailInfo = root.findViewById(R.id.tvShowAccountEmailInfo);
    }

    public void setOnClickShowAccountEmailInfo(NUIClickListener listener) {
        mOnClickShowAccountEmailInfo = listener;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.onClickShowAccountEmailInfo) {
            setOnClickShowAccountEmailInfo((NUIClickListener) variable);
            return true;
        }
        return super.setVariable(variableId, variable);
    }

    @Override
    protected void executeBindings() {
        NXPLoginHistoryUIBindingAdapter.setConstraintByOrientation(tvBottomDescription, orientation());
        NXPLoginHistoryUIBindingAdapter.setConstraintByOrientation(tvShowAccountEmailInfo, orientation());
        // The last argument, false, selects the text below the list; the header row makes the same
        // call with true.
        NXPLoginHistoryUIBindingAdapter.setLoginHistoryListViewDescriptionText(tvBottomDescription, isEmailShown(),
                orientation() == Configuration.ORIENTATION_LANDSCAPE, false);
        // A null listener clears any earlier click handler.
        tvShowAccountEmailInfo.setOnClickListener(mOnClickShowAccountEmailInfo);
        // mIsNoData is a plain boolean and is not observed, so a change shows only through the
        // rebind that setIsNoData requests.
        tvShowAccountEmailInfo.setVisibility(mIsNoData ? View.GONE : View.VISIBLE);
    }
}

/*
 * Binds one login history entry into its row. setLoginHistory stores the entry and requests a
 * rebind, then executeBindings pushes the icons, time and e-mail into the views, using the
 * orientation and e-mail flag held by the shared base class.
 */
package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.callalin.npaccount.BR;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.history.NXPLoginHistoryUIBindingAdapter;

import kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory;

/**
 * Binding of a login history row (normally generated): the login types' icons, the time and, when the e-mails
 * are shown, the account's e-mail.
 */
public class NxpLoginHistoryDataRowBinding extends NxpLoginHistoryRowBinding {
    public final GridLayout glLoginTypes;
    public final TextView tvLoginTime;
    public final TextView tvLinkedEmail;
    private NXPToyLoginHistory mLoginHistory;

    public NxpLoginHistoryDataRowBinding(View root) {
        super(root);
        glLoginTypes = root.findViewById(R.id.glLoginTypes);
        tvLoginTime = root.findViewById(R.id.tvLoginTime);
        tvLinkedEmail = root.findViewById(R.id.tvLinkedEmail);
    }

    public void setLoginHistory(NXPToyLoginHistory loginHistory) {
        mLoginHistory = loginHistory;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This class's own variable is checked first; any other id falls through to the base
        // class, which handles orientation, isEmailShown and isNoData.
        if (variableId == BR.loginHistory) {
            setLoginHistory((NXPToyLoginHistory) variable);
            return true;
        }
        return super.setVariable(variableId, variable);
    }

    @Override
    protected void executeBindings() {
        // The entry is read once into a local, so every view in one pass sees the same entry. A
        // null entry clears the time and passes null icons and e-mail to the adapter.
        NXPToyLoginHistory history = mLoginHistory;
        NXPLoginHistoryUIBindingAdapter.srcMemType(glLoginTypes, history == null ? null : history.memTypes, orientation(), isEmailShown());
        tvLoginTime.setText(history == null ? null : history.time);
        NXPLoginHistoryUIBindingAdapter.setEmailText(tvLinkedEmail, history == null ? null : history.email);
        // Visibility follows the e-mail flag, not the entry, so a row whose e-mail is null stays
        // visible while the flag is on.
        tvLinkedEmail.setVisibility(isEmailShown() ? View.VISIBLE : View.GONE);
    }
}

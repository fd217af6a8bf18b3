/*
 * Binds the header row's description, chosen by the e-mail flag and landscape orientation.
 */
package com.callalin.platform.ui.databinding;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.history.NXPLoginHistoryUIBindingAdapter;

/** Binding of the login history's header row (normally generated): the description above the list. */
public class NxpLoginHistoryHeaderRowBinding extends NxpLoginHistoryRowBinding {
    public final TextView tvDesc;

    public NxpLoginHistoryHeaderRowBinding(View root) {
        super(root);
        tvDesc = root.findViewById(R.id.tvDesc);
    }

    @Override
    protected void executeBindings() {
        // true selects the text above the list; the footer row makes the same call with false.
        NXPLoginHistoryUIBindingAdapter.setLoginHistoryListViewDescriptionText(tvDesc, isEmailShown(),
                orientation() == Configuration.ORIENTATION_LANDSCAPE, true);
    }
}

/*
 * Binds the consent list layout. The included title bar gets its own binding, and the list is
 * found by id. No variables are accepted and nothing is observed, so the list's adapter and the
 * title's values are set through the two public fields.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

/**
 * Binding of the user-consent list layout (normally generated): the included common title bar and the list.
 */
public class NuiUserConsentListViewBinding extends ViewDataBinding {
    public final CommonTitleV2Binding userConsentListTitle;
    public final RecyclerView recyclerViewConsentList;

    public NuiUserConsentListViewBinding(View root) {
        super(null, root, 0);
        // The included title layout gets its own binding, so its variables are set through
        // userConsentListTitle, not through this binding.
        userConsentListTitle = CommonTitleV2Binding.bind(root.findViewById(R.id.userConsentListTitle));
        recyclerViewConsentList = root.findViewById(R.id.recyclerViewConsentList);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}

/*
 * Binds the sub-banner row's grid view by id and observes nothing. Every variable id is refused
 * and executeBindings is empty, so the grid's content comes from the code holding the binding.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import com.callalin.npaccount.R;

/** Binding of the community home's sub-banner row (normally generated): its grid, no variables. */
public class NuiCommunitySubBannerViewBindingImpl extends NuiCommunitySubBannerViewBinding {
    public NuiCommunitySubBannerViewBindingImpl(Object bindingComponent, View root) {
        // 0 observed fields; the single view is looked up once here.
        super(bindingComponent, root, 0, root.findViewById(R.id.subBannerView));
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

/*
 * Binds the home layout's list and progress views by id lookup and has nothing to observe. It
 * accepts no variable ids, reports no pending work, and its binding step does nothing, so all
 * content is set by the code holding the binding.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import com.callalin.npaccount.R;

/** Binding of the TYPE4 community home layout (normally generated): its list and progress views, no variables. */
public class NuiCommunityHomeType4ViewBindingImpl extends NuiCommunityHomeType4ViewBinding {
    public NuiCommunityHomeType4ViewBindingImpl(Object bindingComponent, View root) {
        // 0 observed fields; the two views are looked up once here and passed to the superclass.
        super(bindingComponent, root, 0, root.findViewById(R.id.homeRecyclerView), root.findViewById(R.id.progress));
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

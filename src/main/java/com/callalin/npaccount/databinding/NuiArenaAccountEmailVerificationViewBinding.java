/*
 * Holds the five views of the e-mail verification layout and one view model. Setting the view
 * model queues a rebind. executeBindings subscribes to the view model's loading flag as local
 * field 0 and enables both buttons only while that flag is false. The description, code field and
 * cancel text are exposed as fields but get no bound values here.
 */
package com.callalin.npaccount.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.BR;

import kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel.NUIArenaAccountEmailVerificationViewModel;

/**
 * Binding of the Arena e-mail verification layout, in the style of the generated ones: the buttons are
 * off while the view model's request runs (isLoading).
 */
public class NuiArenaAccountEmailVerificationViewBinding extends ViewDataBinding {
    public final TextView descriptionTextView;
    public final EditText codeEditText;
    public final Button resendBtn;
    public final Button verifyBtn;
    public final TextView cancelClickableTextView;
    private NUIArenaAccountEmailVerificationViewModel mViewModel;

    public NuiArenaAccountEmailVerificationViewBinding(View root) {
        // Collects 6 binding slots from the root view. Slot 0 is not read, and slots 1 to 5 feed
        // the five view fields below.
        this(root, mapBindings(null, root, 6, null, null));
    }

    private NuiArenaAccountEmailVerificationViewBinding(View root, Object[] bindings) {
        // The 1 is the count of local observable fields: the loading flag registered in
        // executeBindings.
        super(null, root, 1);
        descriptionTextView = (TextView) bindings[1];
        codeEditText = (EditText) bindings[2];
        resendBtn = (Button) bindings[3];
        verifyBtn = (Button) bindings[4];
        cancelClickableTextView = (TextView) bindings[5];
        setRootTag(root);
    }

    public NUIArenaAccountEmailVerificationViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(NUIArenaAccountEmailVerificationViewModel viewModel) {
        mViewModel = viewModel;
        notifyPropertyChanged(BR.viewModel);
        // Schedules executeBindings instead of running it at once, so the buttons update on a
        // later pass.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, so the caller knows the variable is not used here. A
        // viewModel value of the wrong type fails on the cast.
        if (variableId != BR.viewModel) {
            return false;
        }
        setViewModel((NUIArenaAccountEmailVerificationViewModel) variable);
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every change of the watched loading flag is reported as needing a rebind.
        return true;
    }

    @Override
    protected void executeBindings() {
        NUIArenaAccountEmailVerificationViewModel viewModel = mViewModel;
        // With no view model, the buttons keep whatever enabled state they had.
        if (viewModel == null) {
            return;
        }
        // Registering again on each pass moves the watch to a new flag object if the view model
        // returns a different one.
        updateRegistration(0, viewModel.isLoading());
        // For example, loading true disables resend and verify. When the flag turns false,
        // onFieldChange requests a rebind and this pass enables them again.
        boolean enabled = !viewModel.isLoading().get();
        resendBtn.setEnabled(enabled);
        verifyBtn.setEnabled(enabled);
    }
}

/*
 * Ties the multi-quantity selection layout to its view model by hand. The constructor maps the
 * layout's views into fixed slots and wires both buttons to one click handler. setViewModel stores
 * the model and requests a rebind, and executeBindings then copies the four observable texts and
 * the stepper listener into the views. Each observable it reads is registered under its own local
 * field id from 0 to 4, which is why the base class is told to track five fields.
 */
package com.callalin.npaccount.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.store.view.NXPStepper;
import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantitySelectionView;

/**
 * Binding of the multi-quantity selection layout, written in the style of the generated caution binding:
 * the view model's texts, its click listener (cancel, purchase) and its stepper listener.
 */
public class NxpStoreMultiQuantitySelectionViewBinding extends ViewDataBinding {
    /**
     * Views found by id rather than by the binding's own mapping; the stepper goes to slot 5 of
     * the bindings array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.mq_selection_stepper, 5);
    }

    public final TextView mqSelectionHeaderDescription;
    public final TextView mqSelectionQuantityLabel;
    public final NXPStepper mqSelectionStepper;
    public final Button cancelButton;
    public final Button purchaseButton;
    private NXPStoreMultiQuantitySelectionView.ViewModel mViewModel;

    public NxpStoreMultiQuantitySelectionViewBinding(View root) {
        // Six slots, read back as indexes 1 to 5 in the private constructor.
        this(root, mapBindings(null, root, 6, null, sViewsWithIds));
    }

    private NxpStoreMultiQuantitySelectionViewBinding(View root, Object[] bindings) {
        super(null, root, 5);
        mqSelectionHeaderDescription = (TextView) bindings[1];
        mqSelectionQuantityLabel = (TextView) bindings[2];
        cancelButton = (Button) bindings[3];
        purchaseButton = (Button) bindings[4];
        mqSelectionStepper = (NXPStepper) bindings[5];
        setRootTag(root);
        // The listener is looked up at click time, so a listener set on the model after binding
        // still gets clicks, and a click with no model or no listener does nothing.
        View.OnClickListener click = v -> {
            NXClickListener listener = mViewModel == null ? null : mViewModel.onClickListener.get();
            if (listener != null) {
                listener.onClick(v);
            }
        };
        cancelButton.setOnClickListener(click);
        purchaseButton.setOnClickListener(click);
    }

    public NXPStoreMultiQuantitySelectionView.ViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(NXPStoreMultiQuantitySelectionView.ViewModel viewModel) {
        mViewModel = viewModel;
        // Notifying and then rebinding makes executeBindings run again and register the new
        // model's fields.
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != BR.viewModel) {
            // False tells the caller that this binding has no variable of that id.
            return false;
        }
        setViewModel((NXPStoreMultiQuantitySelectionView.ViewModel) variable);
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
        return fieldId == BR._all;
    }

    @Override
    protected void executeBindings() {
        NXPStoreMultiQuantitySelectionView.ViewModel viewModel = mViewModel;
        // With no model, the views keep whatever they showed last.
        if (viewModel == null) {
            return;
        }
        TextViewBindingAdapter.setText(mqSelectionHeaderDescription, text(0, viewModel.headerDescription));
        TextViewBindingAdapter.setText(mqSelectionQuantityLabel, text(1, viewModel.quantityLabel));
        TextViewBindingAdapter.setText(cancelButton, text(2, viewModel.cancelButtonText));
        TextViewBindingAdapter.setText(purchaseButton, text(3, viewModel.purchaseButtonText));
        // Registered as field 4, so replacing the stepper listener is observed like the texts.
        updateRegistration(4, viewModel.onStepperValueChangedListener);
        NXPStepper.setStepperValueChangedListener(mqSelectionStepper, viewModel.onStepperValueChangedListener.get());
    }

    private String text(int localFieldId, ObservableField<String> field) {
        updateRegistration(localFieldId, field);
        return field.get();
    }
}

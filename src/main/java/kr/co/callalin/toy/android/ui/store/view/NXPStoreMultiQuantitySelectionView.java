/*
 * A multi-quantity selection panel that pairs texts and a click handler, held in a data-binding
 * view model, with a stepper named mqSelectionStepper in the bound layout. Each constructor
 * inflates the layout, attaches a fresh ViewModel and adds the root as a child of this view. Text
 * and listener setters write into the view model's observable fields, while the quantity calls go
 * straight to the stepper. setMaxQuantity passes through the stepper's re-clamp, and getQuantity
 * reads back the stepper's double value as an int.
 */
package kr.co.callalin.toy.android.ui.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;

import com.callalin.npaccount.R;
import com.callalin.npaccount.databinding.NxpStoreMultiQuantitySelectionViewBinding;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPStoreMultiQuantitySelectionView extends NXPConstraintLayout {

    private NxpStoreMultiQuantitySelectionViewBinding binding;

    /**
     * Uses the same observable-field pattern as the caution view, plus a slot for a stepper
     * value-change listener.
     */
    public class ViewModel {
        public ObservableField<String> headerDescription = new ObservableField<>();
        public ObservableField<String> quantityLabel = new ObservableField<>();
        public ObservableField<String> footerDescription = new ObservableField<>();

        public ObservableField<String> cancelButtonText = new ObservableField<>();
        public ObservableField<String> purchaseButtonText = new ObservableField<>();

        public ObservableField<NXClickListener> onClickListener = new ObservableField<>();
        public ObservableField<NXPStepper.OnStepperValueChangedListener> onStepperValueChangedListener = new ObservableField<>();
    }

    // ----------------------------------------------------------------------------------------
    // standard method
    // ----------------------------------------------------------------------------------------
    public NXPStoreMultiQuantitySelectionView(Context context) {
        super(context);
        setBinding(context);
    }

    public NXPStoreMultiQuantitySelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBinding(context);
    }

    public NXPStoreMultiQuantitySelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBinding(context);
    }

    // ----------------------------------------------------------------------------------------
    // private method
    // ----------------------------------------------------------------------------------------
    private void setBinding(Context context) {
        // Inflated detached and then added through addView below, so the bound root becomes a
        // child of this view.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.nxp_store_multi_quantity_selection_view, null, false);
        final ViewModel viewModel = new ViewModel();
        binding.setViewModel(viewModel);
        addView(binding.getRoot());
        // Runs once the binding and view model exist; the override here does nothing.
        initView();
    }

    @Override
    protected void initView() {

    }

    // ----------------------------------------------------------------------------------------
    // public method
    // ----------------------------------------------------------------------------------------
    public NxpStoreMultiQuantitySelectionViewBinding getBinding() {
        // Gives callers access to the generated views, including the stepper itself.
        return binding;
    }

    public void setHeaderDescription(String headerDescripton) {
        binding.getViewModel().headerDescription.set(headerDescripton);
    }

    public void setQuantityLabel(String text) {
        binding.getViewModel().quantityLabel.set(text);
    }

    public void setCancelButtonText(String text) {
        binding.getViewModel().cancelButtonText.set(text);
    }

    public void setPurchaseButtonText(String text) {
        binding.getViewModel().purchaseButtonText.set(text);
    }

    public void setOnClickListener(NXClickListener listener) {
        binding.getViewModel().onClickListener.set(listener);
    }

    /**
     * Only stored in the view model; whether it reaches the stepper depends on the layout's
     * binding expressions.
     */
    public void setOnStepperValueChangedListener(NXPStepper.OnStepperValueChangedListener listener) {
        binding.getViewModel().onStepperValueChangedListener.set(listener);
    }

    public void setMaxQuantity(int maxQuantity) {
        // The stepper's setMaximumValue re-clamps at once. With a quantity of 5 and a new maximum
        // of 3, the stepper drops to 3 and its value-change listener, if one is set, is notified.
        binding.mqSelectionStepper.setMaximumValue(maxQuantity);
    }

    public int getQuantity() {
        // The stepper stores a double, so the cast drops any fraction: 3.0 gives 3, and 2.5 would
        // give 2.
        return (int)binding.mqSelectionStepper.getValue();
    }
}

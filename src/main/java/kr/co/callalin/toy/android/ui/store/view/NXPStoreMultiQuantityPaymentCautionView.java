/*
 * A caution panel for multi-quantity purchases whose texts and click handler are held in a
 * data-binding view model. Each constructor inflates the bound layout, attaches a fresh ViewModel
 * and adds the layout root as a child of this view. The public setters then write into the view
 * model's observable fields, and setting a field notifies the binding so the layout is refreshed
 * from it. Because the binding is created in every constructor, the setters can be used as soon as
 * the view exists.
 */
package kr.co.callalin.toy.android.ui.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;

import com.callalin.npaccount.R;
import com.callalin.npaccount.databinding.NxpStoreMultiQuantityPaymentCautionViewBinding;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPStoreMultiQuantityPaymentCautionView extends NXPConstraintLayout {

    private NxpStoreMultiQuantityPaymentCautionViewBinding binding;

    /**
     * The fields are observable so that a set after inflation notifies the binding; each one holds
     * null until a setter fills it.
     */
    public class ViewModel {
        public ObservableField<String> headerDescription = new ObservableField<>();
        public ObservableField<String> cautionDescription = new ObservableField<>();
        public ObservableField<String> footerDescription = new ObservableField<>();

        public ObservableField<String> cancelButtonText = new ObservableField<>();
        public ObservableField<String> purchaseButtonText = new ObservableField<>();

        public ObservableField<NXClickListener> onClickListener = new ObservableField<>();
    }

    // ----------------------------------------------------------------------------------------
    // standard method
    // ----------------------------------------------------------------------------------------
    public NXPStoreMultiQuantityPaymentCautionView(Context context) {
        super(context);
        setBinding(context);
    }

    public NXPStoreMultiQuantityPaymentCautionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBinding(context);
    }

    public NXPStoreMultiQuantityPaymentCautionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBinding(context);
    }

    // ----------------------------------------------------------------------------------------
    // private method
    // ----------------------------------------------------------------------------------------
    private void setBinding(Context context) {
        // Inflated detached, with a null parent and no attachment, and then added through addView
        // below so the bound root becomes a child of this view.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.nxp_store_multi_quantity_payment_caution_view, null, false);
        final ViewModel viewModel = new ViewModel();
        binding.setViewModel(viewModel);
        addView(binding.getRoot());
        // Called after the binding and view model are in place; the override in this class is
        // empty.
        initView();
    }

    @Override
    protected void initView() {

    }

    // ----------------------------------------------------------------------------------------
    // public method
    // ----------------------------------------------------------------------------------------
    public NxpStoreMultiQuantityPaymentCautionViewBinding getBinding() {
        // Exposes the binding so callers can reach the generated views and view model directly.
        return binding;
    }

    public void setHeaderDescription(String headerDescripton) {
        binding.getViewModel().headerDescription.set(headerDescripton);
    }

    public void setCautionDescription(String cautionDescripton) {
        binding.getViewModel().cautionDescription.set(cautionDescripton);
    }

    public void setFooterDescription(String footerDescripton) {
        binding.getViewModel().footerDescription.set(footerDescripton);
    }

    public void setCancelButtonText(String text) {
        binding.getViewModel().cancelButtonText.set(text);
    }

    public void setPurchaseButtonText(String text) {
        binding.getViewModel().purchaseButtonText.set(text);
    }

    /**
     * Stores the listener in the view model rather than on this view; which bound views receive it
     * depends on the layout's binding expressions.
     */
    public void setOnClickListener(NXClickListener listener) {
        binding.getViewModel().onClickListener.set(listener);
    }
}

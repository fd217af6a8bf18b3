/*
 * Binding for the nxp_store_multi_quantity_payment_caution_view layout. It holds final references
 * to the layout's Flow of buttons, the cancel and purchase buttons, three description text views,
 * the dialog container and a separator view, plus a single bindable
 * NXPStoreMultiQuantityPaymentCautionView.ViewModel. Every inflate and bind factory passes this
 * layout id to ViewDataBinding, so a concrete subclass maps the views. setViewModel is abstract,
 * leaving that subclass to store the model and schedule a rebind, and getViewModel returns the
 * last model stored, possibly null.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantityPaymentCautionView;

public abstract class NxpStoreMultiQuantityPaymentCautionViewBinding extends ViewDataBinding {
  @NonNull
  public final Flow buttonLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView mqCautionDescription;

  @NonNull
  public final ConstraintLayout mqCautionDialog;

  @NonNull
  public final TextView mqCautionFooterDescription;

  @NonNull
  public final TextView mqCautionHeaderDescription;

  @NonNull
  public final View mqCautionSeparator;

  @NonNull
  public final Button purchaseButton;

  /**
   * Model whose observable text fields and observable click listener the concrete binding reads; a
   * null model leaves the texts null and drops clicks.
   */
  @Bindable
  protected NXPStoreMultiQuantityPaymentCautionView.ViewModel mViewModel;

  /**
   * _localFieldCount is how many observable fields the subclass watches; the concrete class passes
   * 5, one for each text field.
   */
  protected NxpStoreMultiQuantityPaymentCautionViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Flow buttonLayout, Button cancelButton, TextView mqCautionDescription,
      ConstraintLayout mqCautionDialog, TextView mqCautionFooterDescription,
      TextView mqCautionHeaderDescription, View mqCautionSeparator, Button purchaseButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonLayout = buttonLayout;
    this.cancelButton = cancelButton;
    this.mqCautionDescription = mqCautionDescription;
    this.mqCautionDialog = mqCautionDialog;
    this.mqCautionFooterDescription = mqCautionFooterDescription;
    this.mqCautionHeaderDescription = mqCautionHeaderDescription;
    this.mqCautionSeparator = mqCautionSeparator;
    this.purchaseButton = purchaseButton;
  }

  /**
   * Implementations store the model in mViewModel and mark it dirty so every text is re-read on
   * the next rebind.
   */
  public abstract void setViewModel(@Nullable NXPStoreMultiQuantityPaymentCautionView.ViewModel viewModel);

  @Nullable
  public NXPStoreMultiQuantityPaymentCautionView.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static NxpStoreMultiQuantityPaymentCautionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component; root and attachToRoot are passed through
    // unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static NxpStoreMultiQuantityPaymentCautionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the caution layout under root; with attachToRoot true, the inflated view is also
    // added to root.
    return ViewDataBinding.<NxpStoreMultiQuantityPaymentCautionViewBinding>inflateInternal(inflater, R.layout.nxp_store_multi_quantity_payment_caution_view, root, attachToRoot, component);
  }

  @NonNull
  public static NxpStoreMultiQuantityPaymentCautionViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root view gets no layout params from a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static NxpStoreMultiQuantityPaymentCautionViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null root and attachToRoot false, the caller must add getRoot() to a view hierarchy
    // itself.
    return ViewDataBinding.<NxpStoreMultiQuantityPaymentCautionViewBinding>inflateInternal(inflater, R.layout.nxp_store_multi_quantity_payment_caution_view, null, false, component);
  }

  @NonNull
  public static NxpStoreMultiQuantityPaymentCautionViewBinding bind(@NonNull View view) {
    // For a view that was already inflated from this layout rather than through inflate.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static NxpStoreMultiQuantityPaymentCautionViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view came from the caution layout id, since bind looks up the binding
    // for that id.
    return (NxpStoreMultiQuantityPaymentCautionViewBinding)bind(component, view, R.layout.nxp_store_multi_quantity_payment_caution_view);
  }
}

/*
 * Concrete binding for the multi-quantity payment caution view. It watches five
 * ObservableField<String> members of the view model, each in its own local-field slot 0 to 4 with
 * a matching dirty bit, so a change to one field rewrites only its own view. A new model sets bit
 * 0x20 and invalidateAll sets 0x40; either one re-reads all five fields and moves the observers
 * onto the current fields. executeBindings snapshots and clears the flags, then reads and writes
 * each group whose mask matches. Clicks return through _internalCallbackOnClick, which reads the
 * model's observable click listener when the click happens.
 */
package com.callalin.npaccount.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;
import com.callalin.npaccount.generated.callback.OnClickListener;

import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantityPaymentCautionView;

public class NxpStoreMultiQuantityPaymentCautionViewBindingImpl extends NxpStoreMultiQuantityPaymentCautionViewBinding implements com.callalin.npaccount.generated.callback.OnClickListener.Listener {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Views that have ids but no binding expressions, stored at slots 6 to 8 after the root and
    // the bound views at slots 0 to 5.
    sViewsWithIds.put(R.id.mq_caution_dialog, 6);
    sViewsWithIds.put(R.id.mq_caution_separator, 7);
    sViewsWithIds.put(R.id.button_layout, 8);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  /**
   * mCallback12 carries source id 2 (purchase button) and mCallback11 carries source id 1 (cancel
   * button); _internalCallbackOnClick switches on these ids.
   */
  private final View.OnClickListener mCallback12;
  private final View.OnClickListener mCallback11;

  public NxpStoreMultiQuantityPaymentCautionViewBindingImpl(
      @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 9 is the length of the bindings array, with indices 0 to 8.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private NxpStoreMultiQuantityPaymentCautionViewBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // Local field count 5 gives one observer slot to each text field; updateRegistration and
    // onFieldChange use the same slot numbers.
    super(bindingComponent, root, 5
        , (Flow) bindings[8]
        , (Button) bindings[4]
        , (TextView) bindings[2]
        , (ConstraintLayout) bindings[6]
        , (TextView) bindings[3]
        , (TextView) bindings[1]
        , (View) bindings[7]
        , (Button) bindings[5]
        );
    this.cancelButton.setTag(null);
    // The root ConstraintLayout is kept here because the base class has no field for it.
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mqCautionDescription.setTag(null);
    this.mqCautionFooterDescription.setTag(null);
    this.mqCautionHeaderDescription.setTag(null);
    this.purchaseButton.setTag(null);
    setRootTag(root);
    // listeners
    mCallback12 = new OnClickListener(this, 2);
    mCallback11 = new OnClickListener(this, 1);
    // Sets only 0x40, which every mask in executeBindings includes, so the first pass registers
    // each field, writes each text and attaches both listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigned rather than ORed, because 0x40 already covers every per-field bit that might be
        // pending.
        mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the viewModel id is accepted; any other id returns false.
    if (BR.viewModel == variableId) {
      setViewModel((NXPStoreMultiQuantityPaymentCautionView.ViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(
      @Nullable NXPStoreMultiQuantityPaymentCautionView.ViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x20 is in every text mask from 0x61 to 0x70, so all five fields are re-read and
      // re-registered on the new model, but the click callbacks are not reattached.
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId matches the slot given to updateRegistration: 0 caution, 1 cancel text, 2
    // footer, 3 header, 4 purchase text. The model's click listener field is never registered, so
    // changes to it never trigger a rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelCautionDescription((ObservableField<String>) object, fieldId);
      case 1 :
        return onChangeViewModelCancelButtonText((ObservableField<String>) object, fieldId);
      case 2 :
        return onChangeViewModelFooterDescription((ObservableField<String>) object, fieldId);
      case 3 :
        return onChangeViewModelHeaderDescription((ObservableField<String>) object, fieldId);
      case 4 :
        return onChangeViewModelPurchaseButtonText((ObservableField<String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelCautionDescription(
      ObservableField<String> ViewModelCautionDescription, int fieldId) {
    // Only a whole-object change (BR._all), which ObservableField reports on set, counts;
    // returning true lets the base class schedule a rebind, while any other fieldId is ignored.
    if (fieldId == BR._all) {
      synchronized(this) {
        // Bit 0x1 appears only in mask 0x61, so just the caution description is re-read and
        // rewritten.
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelCancelButtonText(
      ObservableField<String> ViewModelCancelButtonText, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        // Bit 0x2 appears only in mask 0x62, which refreshes the cancel button label alone.
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelFooterDescription(
      ObservableField<String> ViewModelFooterDescription, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        // Bit 0x4 appears only in mask 0x64, the footer description.
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelHeaderDescription(
      ObservableField<String> ViewModelHeaderDescription, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        // Bit 0x8 appears only in mask 0x68, the header description.
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelPurchaseButtonText(
      ObservableField<String> ViewModelPurchaseButtonText, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        // Bit 0x10 appears only in mask 0x70, the purchase button label.
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copy and clear under the lock, so a field change during this pass sets bits for the next
      // pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantityPaymentCautionView.ViewModel viewModel = mViewModel;
    java.lang.String viewModelCautionDescriptionGet = null;
    java.lang.String viewModelCancelButtonTextGet = null;
    java.lang.String viewModelFooterDescriptionGet = null;
    java.lang.String viewModelHeaderDescriptionGet = null;
    androidx.databinding.ObservableField<java.lang.String> viewModelCautionDescription = null;
    androidx.databinding.ObservableField<java.lang.String> viewModelCancelButtonText = null;
    androidx.databinding.ObservableField<java.lang.String> viewModelFooterDescription = null;
    androidx.databinding.ObservableField<java.lang.String> viewModelHeaderDescription = null;
    androidx.databinding.ObservableField<java.lang.String> viewModelPurchaseButtonText = null;
    java.lang.String viewModelPurchaseButtonTextGet = null;

    // 0x7f covers bits 0 to 6, so this is entered whenever any bit is set, including invalidateAll
    // alone.
    if ((dirtyFlags & 0x7fL) != 0) {


      // Mask 0x61 combines the field's own bit 0x1, the model bit 0x20 and invalidateAll 0x40. For
      // example, cautionDescription.set(...) sets 0x1 and 0x1 & 0x61 = 0x1, so only this block and
      // its setText run while the other four texts stay as they are.
      if ((dirtyFlags & 0x61L) != 0) {

          if (viewModel != null) {
            // read viewModel.cautionDescription
            viewModelCautionDescription = viewModel.cautionDescription;
          }
          // Points slot 0 at the current field, moving the observer off any earlier model's field;
          // with a null model the slot observes nothing.
          updateRegistration(0, viewModelCautionDescription);


          // A null model or null field leaves the value null, so the text view is set to null.
          if (viewModelCautionDescription != null) {
            // read viewModel.cautionDescription.get()
            viewModelCautionDescriptionGet = viewModelCautionDescription.get();
          }
      }
      if ((dirtyFlags & 0x62L) != 0) {

          if (viewModel != null) {
            // read viewModel.cancelButtonText
            viewModelCancelButtonText = viewModel.cancelButtonText;
          }
          // The same pattern repeats for each field with its own slot and mask: here slot 1 and
          // mask 0x62 for the cancel label.
          updateRegistration(1, viewModelCancelButtonText);


          if (viewModelCancelButtonText != null) {
            // read viewModel.cancelButtonText.get()
            viewModelCancelButtonTextGet = viewModelCancelButtonText.get();
          }
      }
      if ((dirtyFlags & 0x64L) != 0) {

          if (viewModel != null) {
            // read viewModel.footerDescription
            viewModelFooterDescription = viewModel.footerDescription;
          }
          updateRegistration(2, viewModelFooterDescription);


          if (viewModelFooterDescription != null) {
            // read viewModel.footerDescription.get()
            viewModelFooterDescriptionGet = viewModelFooterDescription.get();
          }
      }
      if ((dirtyFlags & 0x68L) != 0) {

          if (viewModel != null) {
            // read viewModel.headerDescription
            viewModelHeaderDescription = viewModel.headerDescription;
          }
          updateRegistration(3, viewModelHeaderDescription);


          if (viewModelHeaderDescription != null) {
            // read viewModel.headerDescription.get()
            viewModelHeaderDescriptionGet = viewModelHeaderDescription.get();
          }
      }
      if ((dirtyFlags & 0x70L) != 0) {

          if (viewModel != null) {
            // read viewModel.purchaseButtonText
            viewModelPurchaseButtonText = viewModel.purchaseButtonText;
          }
          // Slot 4 with mask 0x70 for the purchase label; the other four locals stay null in a
          // pass that skips their blocks.
          updateRegistration(4, viewModelPurchaseButtonText);


          if (viewModelPurchaseButtonText != null) {
            // read viewModel.purchaseButtonText.get()
            viewModelPurchaseButtonTextGet = viewModelPurchaseButtonText.get();
          }
      }
    }
    // Runs only on invalidateAll; the callbacks look up the listener on each click, so a new model
    // needs no reattachment.
    if ((dirtyFlags & 0x40L) != 0) {

      this.cancelButton.setOnClickListener(mCallback11);
      this.purchaseButton.setOnClickListener(mCallback12);
    }
    // Each setText runs under the same mask as the read that produced its value, so a skipped
    // group's null local is never written to its view.
    if ((dirtyFlags & 0x62L) != 0) {

      TextViewBindingAdapter.setText(this.cancelButton, viewModelCancelButtonTextGet);
    }
    if ((dirtyFlags & 0x61L) != 0) {

      TextViewBindingAdapter.setText(this.mqCautionDescription, viewModelCautionDescriptionGet);
    }
    if ((dirtyFlags & 0x64L) != 0) {

      TextViewBindingAdapter.setText(this.mqCautionFooterDescription, viewModelFooterDescriptionGet);
    }
    if ((dirtyFlags & 0x68L) != 0) {

      TextViewBindingAdapter.setText(this.mqCautionHeaderDescription, viewModelHeaderDescriptionGet);
    }
    if ((dirtyFlags & 0x70L) != 0) {

      TextViewBindingAdapter.setText(this.purchaseButton, viewModelPurchaseButtonTextGet);
    }
  }
  // callback impls
  public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
    // viewModel.onClickListener
    androidx.databinding.ObservableField<kr.co.callalin.mdev.android.view.listener.NXClickListener> viewModelOnClickListener = null;
    kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantityPaymentCautionView.ViewModel viewModel = mViewModel;
    // viewModel.onClickListener != null
    boolean viewModelOnClickListenerJavaLangObjectNull = false;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel.onClickListener.get()
    kr.co.callalin.mdev.android.view.listener.NXClickListener viewModelOnClickListenerGet = null;



    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {


      // onClickListener is read from the model on each click because it is not registered for
      // change notifications.
      viewModelOnClickListener = viewModel.onClickListener;

      viewModelOnClickListenerJavaLangObjectNull = (viewModelOnClickListener) != (null);
      if (viewModelOnClickListenerJavaLangObjectNull) {

        // read viewModel.onClickListener.get()
        viewModelOnClickListenerGet = viewModelOnClickListener.get();

        if (viewModelOnClickListenerGet != null) {
          // The listener receives the button field itself. Any other source id, or a null model,
          // field or listener, means the click is dropped.
          switch(sourceId) {
            case 2: {
              viewModelOnClickListenerGet.onClick(this.purchaseButton);
              break;
            }
            case 1: {
              viewModelOnClickListenerGet.onClick(this.cancelButton);
              break;
            }
          }
        }
      }
    }
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.cautionDescription
      flag 1 (0x2L): viewModel.cancelButtonText
      flag 2 (0x4L): viewModel.footerDescription
      flag 3 (0x8L): viewModel.headerDescription
      flag 4 (0x10L): viewModel.purchaseButtonText
      flag 5 (0x20L): viewModel
      flag 6 (0x40L): invalidateAll
    flag mapping end*/
}

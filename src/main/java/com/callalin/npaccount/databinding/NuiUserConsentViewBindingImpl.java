/*
 * Concrete binding for the consent view. The constructor maps seven views into the base fields,
 * builds two click callbacks and marks everything dirty. Setting either variable ORs a bit into
 * mDirtyFlags and requests a rebind. executeBindings takes and clears the flags under the lock,
 * then, depending on the bits, re-reads title, contents and cancel button name from the response's
 * contents info, or re-attaches the callbacks. Clicks come back through _internalCallbackOnClick
 * with source id 1 for the negative button or 2 for the positive, and are handed to the listener
 * current at that moment.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

public class NuiUserConsentViewBindingImpl extends NuiUserConsentViewBinding implements com.callalin.npaccount.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Views that have ids but no binding expressions. Their numbers are their slots in the
    // bindings array, after slot 0 for the root and slots 1 to 4 for the views with expressions.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.contentView, 5);
    sViewsWithIds.put(R.id.scrollViewContents, 6);
  }
  /**
   * mCallback16 carries source id 2 (positive button) and mCallback15 carries source id 1
   * (negative button); _internalCallbackOnClick switches on these ids.
   */
  private final android.view.View.OnClickListener mCallback16;
  private final android.view.View.OnClickListener mCallback15;

  public NuiUserConsentViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 7 is the length of the bindings array, one slot for each mapped view, indices 0 to 6.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private NuiUserConsentViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Local field count is 0 because neither variable is an observable field watched by this
    // binding, which is why onFieldChange never reports a change.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[3]
        , (android.widget.Button) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ScrollView) bindings[6]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    // Clearing the tags removes the binding markers that mapBindings used to locate these views.
    this.btnNegative.setTag(null);
    this.btnPositive.setTag(null);
    this.mainView.setTag(null);
    this.tvContents.setTag(null);
    this.tvTitle.setTag(null);
    setRootTag(root);
    // listeners
    mCallback16 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 2);
    mCallback15 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 1);
    // Leaves only the invalidateAll bit set, so the first executeBindings both attaches the
    // listeners and writes the texts.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigned rather than ORed: 0x4 falls in both the text mask 0x5 and the listener mask
        // 0x4, so every binding is redone and any other pending bits are covered.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Stays true from any setter or invalidateAll until executeBindings clears the flags.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any id other than these two returns false, so the caller can tell the variable was not
    // applied.
    if (BR.consentPopupResponse == variableId) {
      setConsentPopupResponse((com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse) variable);
    }
    else if (BR.onClickListener == variableId) {
      setOnClickListener((kr.co.callalin.mdev.android.view.listener.NXClickListener) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setConsentPopupResponse(@Nullable com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse ConsentPopupResponse) {
    this.mConsentPopupResponse = ConsentPopupResponse;
    synchronized(this) {
      // Bit 0x1 matches only the text mask 0x5, so the texts are re-read but the listeners are not
      // reattached.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.consentPopupResponse);
    super.requestRebind();
  }
  @Override
  public void setOnClickListener(@Nullable kr.co.callalin.mdev.android.view.listener.NXClickListener OnClickListener) {
    this.mOnClickListener = OnClickListener;
    synchronized(this) {
      // Bit 0x2 matches neither 0x5 nor 0x4, so this rebind updates no views. The callbacks read
      // mOnClickListener when a click happens, so the new listener still applies from the next
      // click.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.onClickListener);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copy and clear under the lock, so a setter that runs during this pass sets fresh bits for
      // the next pass instead of losing them.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse consentPopupResponse = mConsentPopupResponse;
    kr.co.callalin.mdev.android.view.listener.NXClickListener onClickListener = mOnClickListener;
    String consentPopupResponseContents_infoCancel_button_name = null;
    com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPConsentPopupContentsInfo consentPopupResponseContents_info = null;
    String consentPopupResponseContents_infoContents = null;
    String consentPopupResponseContents_infoTitle = null;

    // Mask 0x5 is the response bit 0x1 together with the invalidateAll bit 0x4. For example, after
    // only setConsentPopupResponse, 0x1 & 0x5 = 0x1 and the texts refresh; after invalidateAll,
    // 0x4 & 0x5 = 0x4 and they refresh as well.
    if ((dirtyFlags & 0x5L) != 0) {



        if (consentPopupResponse != null) {
          // read consentPopupResponse.contents_info
          consentPopupResponseContents_info = consentPopupResponse.getContents_info();
        }


        // A null response or null contents info leaves all three strings null, so the three text
        // views are set to null.
        if (consentPopupResponseContents_info != null) {
          // read consentPopupResponse.contents_info.cancel_button_name
          consentPopupResponseContents_infoCancel_button_name = consentPopupResponseContents_info.getCancel_button_name();
          // read consentPopupResponse.contents_info.title
          consentPopupResponseContents_infoTitle = consentPopupResponseContents_info.getTitle();
          // read consentPopupResponse.contents_info.contents
          consentPopupResponseContents_infoContents = consentPopupResponseContents_info.getContents();
        }
    }
    if ((dirtyFlags & 0x4L) != 0) {

      // Runs only on invalidateAll; the callbacks are fixed objects that look up the listener per
      // click, so changing the listener never requires reattaching them.
      this.btnNegative.setOnClickListener(mCallback15);
      this.btnPositive.setOnClickListener(mCallback16);
    }
    if ((dirtyFlags & 0x5L) != 0) {

      // The negative button's label comes from cancel_button_name; the positive button's text is
      // not set here.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnNegative, consentPopupResponseContents_infoCancel_button_name);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvContents, consentPopupResponseContents_infoContents);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, consentPopupResponseContents_infoTitle);
    }
  }
  // callback impls
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // onClickListener
    kr.co.callalin.mdev.android.view.listener.NXClickListener onClickListener = mOnClickListener;
    // onClickListener != null
    boolean onClickListenerJavaLangObjectNull = false;



    // The listener is read once into a local, so the null check and the call below use the same
    // value.
    onClickListenerJavaLangObjectNull = (onClickListener) != (null);
    if (onClickListenerJavaLangObjectNull) {

      // The listener receives the button field itself rather than callbackArg_0; any other source
      // id does nothing.
      switch(sourceId) {
        case 2: {
          onClickListener.onClick(this.btnPositive);
          break;
        }
        case 1: {
          onClickListener.onClick(this.btnNegative);
          break;
        }
      }
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so there is never a change to handle.
    return false;
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): consentPopupResponse
      flag 1 (0x2L): onClickListener
      flag 2 (0x4L): invalidateAll
    flag mapping end*/
}

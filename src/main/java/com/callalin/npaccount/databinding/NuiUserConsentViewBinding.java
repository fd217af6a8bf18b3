/*
 * Binding for the nui_user_consent_view layout. It holds final references to the layout's two
 * buttons, the title and contents text views, the scroll view and two constraint layouts, along
 * with two bindable variables: a consent popup response and a click listener. Every static inflate
 * and bind factory passes R.layout.nui_user_consent_view to ViewDataBinding, so a concrete
 * subclass does the view lookup. The abstract setters leave that subclass to store the value and
 * schedule a rebind. The getters return whatever was last stored, which may be null.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public abstract class NuiUserConsentViewBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNegative;

  @NonNull
  public final Button btnPositive;

  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final ConstraintLayout mainView;

  @NonNull
  public final ScrollView scrollViewContents;

  @NonNull
  public final TextView tvContents;

  @NonNull
  public final TextView tvTitle;

  /**
   * Last response passed to setConsentPopupResponse; the concrete binding reads its contents info
   * to fill the title, the contents and the negative button label.
   */
  @Bindable
  protected NXPGetConsentPopupResponse mConsentPopupResponse;

  /**
   * Listener that button clicks are forwarded to; while it is null, clicks are dropped.
   */
  @Bindable
  protected NXClickListener mOnClickListener;

  /**
   * Receives views the subclass has already located. _localFieldCount is the number of observable
   * fields the subclass watches, and it is handed straight to ViewDataBinding.
   */
  protected NuiUserConsentViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnNegative, Button btnPositive, ConstraintLayout contentView,
      ConstraintLayout mainView, ScrollView scrollViewContents, TextView tvContents,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.contentView = contentView;
    this.mainView = mainView;
    this.scrollViewContents = scrollViewContents;
    this.tvContents = tvContents;
    this.tvTitle = tvTitle;
  }

  /**
   * Implementations store the value in mConsentPopupResponse and request a rebind so the texts
   * refresh.
   */
  public abstract void setConsentPopupResponse(@Nullable NXPGetConsentPopupResponse consentPopupResponse);

  @Nullable
  public NXPGetConsentPopupResponse getConsentPopupResponse() {
    return mConsentPopupResponse;
  }

  public abstract void setOnClickListener(@Nullable NXClickListener onClickListener);

  @Nullable
  public NXClickListener getOnClickListener() {
    return mOnClickListener;
  }

  @NonNull
  public static NuiUserConsentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, so callers need no component of their own; root
    // and attachToRoot pass through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static NuiUserConsentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the consent layout under root; with attachToRoot true, the inflated view is also
    // added to root.
    return ViewDataBinding.<NuiUserConsentViewBinding>inflateInternal(inflater, R.layout.nui_user_consent_view, root, attachToRoot, component);
  }

  @NonNull
  public static NuiUserConsentViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root view gets no layout params from a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static NuiUserConsentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the caller must add getRoot() to a view hierarchy
    // itself.
    return ViewDataBinding.<NuiUserConsentViewBinding>inflateInternal(inflater, R.layout.nui_user_consent_view, null, false, component);
  }

  @NonNull
  public static NuiUserConsentViewBinding bind(@NonNull View view) {
    // For a view that was already inflated from this layout rather than through inflate.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static NuiUserConsentViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from R.layout.nui_user_consent_view, since bind looks
    // up the binding for that layout id.
    return (NuiUserConsentViewBinding)bind(component, view, R.layout.nui_user_consent_view);
  }
}

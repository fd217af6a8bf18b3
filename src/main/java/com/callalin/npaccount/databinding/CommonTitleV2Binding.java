/*
 * Declares the binding type for the common_title_v2 layout. It exposes the back button, the close
 * button and the title text view, and holds one bindable title-bar info object whose setter a
 * subclass implements. The inflate overloads inflate that layout and return its binding, and bind
 * wraps a view that has already been inflated. The overloads without a component argument pass
 * DataBindingUtil's default component to the deprecated overloads that take one.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.common.model.NXPCommonTitleBarInfo;

public abstract class CommonTitleV2Binding extends ViewDataBinding {
  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final TextView title;

  /**
   * Protected so that the subclass setter can assign it before it schedules a rebind;
   * getCommonTitleBarInfo returns it as stored, which may be null.
   */
  @Bindable
  protected NXPCommonTitleBarInfo mCommonTitleBarInfo;

  protected CommonTitleV2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton backBtn, ImageButton closeBtn, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.closeBtn = closeBtn;
    this.title = title;
  }

  /**
   * Implementations store the value here and schedule a rebind of the views that read it.
   */
  public abstract void setCommonTitleBarInfo(@Nullable NXPCommonTitleBarInfo commonTitleBarInfo);

  @Nullable
  public NXPCommonTitleBarInfo getCommonTitleBarInfo() {
    return mCommonTitleBarInfo;
  }

  @NonNull
  public static CommonTitleV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CommonTitleV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The root and attachToRoot arguments are passed through unchanged, so with attachToRoot true
    // the inflated layout is also added to root.
    return ViewDataBinding.<CommonTitleV2Binding>inflateInternal(inflater, R.layout.common_title_v2, root, attachToRoot, component);
  }

  @NonNull
  public static CommonTitleV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CommonTitleV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null root and attachToRoot false, the caller must attach the returned root view
    // itself.
    return ViewDataBinding.<CommonTitleV2Binding>inflateInternal(inflater, R.layout.common_title_v2, null, false, component);
  }

  public static CommonTitleV2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CommonTitleV2Binding bind(@NonNull View view, @Nullable Object component) {
    // The layout id checks that the view came from common_title_v2; the cast is valid only for
    // that layout.
    return (CommonTitleV2Binding)bind(component, view, R.layout.common_title_v2);
  }
}

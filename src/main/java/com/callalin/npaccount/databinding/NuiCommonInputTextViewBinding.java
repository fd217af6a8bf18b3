/*
 * Declares the binding type for the nui_common_input_text_view layout. It exposes the clear button
 * and the edit text, and holds one bindable text change listener whose setter a subclass
 * implements. The inflate overloads inflate that layout and return its binding, and the bind
 * overloads wrap a view that has already been inflated. The overloads without a component pass
 * DataBindingUtil's default component to the deprecated ones that take it.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.view.listener.NUITextViewChangeListener;

public abstract class NuiCommonInputTextViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton clearBtn;

  @NonNull
  public final EditText inputEditText;

  /**
   * Protected so that the subclass setter can assign it; getTextChangeListener returns it as
   * stored, which may be null.
   */
  @Bindable
  protected NUITextViewChangeListener mTextChangeListener;

  protected NuiCommonInputTextViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton clearBtn, EditText inputEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clearBtn = clearBtn;
    this.inputEditText = inputEditText;
  }

  /**
   * Implementations store the listener here and schedule a rebind that hands it to the root view.
   */
  public abstract void setTextChangeListener(@Nullable NUITextViewChangeListener textChangeListener);

  @Nullable
  public NUITextViewChangeListener getTextChangeListener() {
    return mTextChangeListener;
  }

  @NonNull
  public static NuiCommonInputTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommonInputTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is also added to root; otherwise root only
    // supplies layout parameters.
    return ViewDataBinding.<NuiCommonInputTextViewBinding>inflateInternal(inflater, R.layout.nui_common_input_text_view, root, attachToRoot, component);
  }

  @NonNull
  public static NuiCommonInputTextViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommonInputTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the returned root view is not attached to any parent.
    return ViewDataBinding.<NuiCommonInputTextViewBinding>inflateInternal(inflater, R.layout.nui_common_input_text_view, null, false, component);
  }

  public static NuiCommonInputTextViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NuiCommonInputTextViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id checks that the view came from nui_common_input_text_view before the cast.
    return (NuiCommonInputTextViewBinding)bind(component, view, R.layout.nui_common_input_text_view);
  }
}

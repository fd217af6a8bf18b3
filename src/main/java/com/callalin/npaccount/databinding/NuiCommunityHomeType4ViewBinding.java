/*
 * Typed view holder for the layout nui_community_home_type4_view, exposing its RecyclerView and
 * FrameLayout. No bindable variables or setters are declared, so it only hands these views to
 * callers. Every inflate and bind overload ends in the ViewDataBinding helpers with that one
 * layout id. The overloads without a component pass the default component from DataBindingUtil.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

public abstract class NuiCommunityHomeType4ViewBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView homeRecyclerView;

  @NonNull
  public final FrameLayout progress;

  /**
   * Subclasses pass the views already located in the inflated layout; the local field count goes
   * straight to the base class.
   */
  protected NuiCommunityHomeType4ViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView homeRecyclerView, FrameLayout progress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.homeRecyclerView = homeRecyclerView;
    this.progress = progress;
  }

  @NonNull
  public static NuiCommunityHomeType4ViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forwarded to the inflater, and parent may be null.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityHomeType4ViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<NuiCommunityHomeType4ViewBinding>inflateInternal(inflater, R.layout.nui_community_home_type4_view, parent, attachToParent, component);
  }

  @NonNull
  public static NuiCommunityHomeType4ViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityHomeType4ViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root is inflated without attaching.
    return ViewDataBinding.<NuiCommunityHomeType4ViewBinding>inflateInternal(inflater, R.layout.nui_community_home_type4_view, null, false, component);
  }

  public static NuiCommunityHomeType4ViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NuiCommunityHomeType4ViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast fails if the view was bound from a different layout.
    return (NuiCommunityHomeType4ViewBinding)bind(component, view, R.layout.nui_community_home_type4_view);
  }
}

/*
 * Typed view holder for nui_community_sub_banner_view, whose one exposed view is the sub banner
 * RecyclerView. It declares no bindable variables, so it only hands that view to callers. Every
 * inflate and bind overload goes to the ViewDataBinding helpers with this layout id. The overloads
 * without a component use the default from DataBindingUtil.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

public abstract class NuiCommunitySubBannerViewBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView subBannerView;

  /**
   * The subclass supplies the RecyclerView found in the inflated layout, and the local field count
   * goes to the base class unchanged.
   */
  protected NuiCommunitySubBannerViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView subBannerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subBannerView = subBannerView;
  }

  @NonNull
  public static NuiCommunitySubBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Forwards to the overload taking a component, passing the default one.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunitySubBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<NuiCommunitySubBannerViewBinding>inflateInternal(inflater, R.layout.nui_community_sub_banner_view, parent, attachToParent, component);
  }

  @NonNull
  public static NuiCommunitySubBannerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunitySubBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent.
    return ViewDataBinding.<NuiCommunitySubBannerViewBinding>inflateInternal(inflater, R.layout.nui_community_sub_banner_view, null, false, component);
  }

  public static NuiCommunitySubBannerViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NuiCommunitySubBannerViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast fails if the view was bound from another layout.
    return (NuiCommunitySubBannerViewBinding)bind(component, view, R.layout.nui_community_sub_banner_view);
  }
}

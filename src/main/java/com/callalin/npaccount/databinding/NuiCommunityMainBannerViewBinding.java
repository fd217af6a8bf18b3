/*
 * Typed view holder for nui_community_main_banner_view. It exposes two indicator ImageViews, the
 * banner RecyclerView and one bindable orientation value. Setting orientation is left to the
 * subclass, which registers the ObservableInt for change events; the getter here just returns the
 * stored field. All inflate and bind overloads resolve to that layout id, and the shorter ones
 * fill in the default component from DataBindingUtil.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

public abstract class NuiCommunityMainBannerViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView leftIndicator;

  @NonNull
  public final RecyclerView mainBannerRecyclerview;

  @NonNull
  public final ImageView rightIndicator;

  /**
   * Holds whatever the last setOrientation stored, and is null until then.
   */
  @Bindable
  protected ObservableInt mOrientation;

  protected NuiCommunityMainBannerViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView leftIndicator, RecyclerView mainBannerRecyclerview,
      ImageView rightIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftIndicator = leftIndicator;
    this.mainBannerRecyclerview = mainBannerRecyclerview;
    this.rightIndicator = rightIndicator;
  }

  /**
   * The subclass stores the value in mOrientation and requests a rebind, so the RecyclerView ratio
   * follows it.
   */
  public abstract void setOrientation(@Nullable ObservableInt orientation);

  @Nullable
  public ObservableInt getOrientation() {
    return mOrientation;
  }

  @NonNull
  public static NuiCommunityMainBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The four-argument overload does the inflating; this one supplies the default component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityMainBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<NuiCommunityMainBannerViewBinding>inflateInternal(inflater, R.layout.nui_community_main_banner_view, parent, attachToParent, component);
  }

  @NonNull
  public static NuiCommunityMainBannerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityMainBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToParent false.
    return ViewDataBinding.<NuiCommunityMainBannerViewBinding>inflateInternal(inflater, R.layout.nui_community_main_banner_view, null, false, component);
  }

  public static NuiCommunityMainBannerViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NuiCommunityMainBannerViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Returns the binding for a view already inflated from this layout; the cast fails for any
    // other layout.
    return (NuiCommunityMainBannerViewBinding)bind(component, view, R.layout.nui_community_main_banner_view);
  }
}

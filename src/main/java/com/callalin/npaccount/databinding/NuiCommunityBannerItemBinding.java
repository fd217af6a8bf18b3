/*
 * Declares the binding type for the nui_community_banner_item layout. It exposes the banner image,
 * an error image and an error text, and holds four bindable inputs: a banner type, a banner model,
 * and two observable ints for orientation and main banner width. Each input has a getter here and
 * an abstract setter that a subclass implements. The inflate overloads inflate the layout and
 * return its binding, and the bind overloads wrap a view that is already inflated. The overloads
 * without a component pass DataBindingUtil's default component on.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.toy.android.ui.board.adapter.NUIBannerType;

public abstract class NuiCommunityBannerItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView errorText;

  @Bindable
  protected NUIBannerType mType;

  @Bindable
  protected NXToyCommunityBanner mBanner;

  /**
   * Held as an ObservableInt, whose set notifies registered callbacks, so a change of value can be
   * seen without setOrientation being called again.
   */
  @Bindable
  protected ObservableInt mOrientation;

  /**
   * Also an ObservableInt, so a single holder can be shared and updated in place by its owner.
   */
  @Bindable
  protected ObservableInt mMainBannerWidth;

  protected NuiCommunityBannerItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView bannerImage, ImageView errorImage, TextView errorText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerImage = bannerImage;
    this.errorImage = errorImage;
    this.errorText = errorText;
  }

  /**
   * Like the other three setters, implementations store the value in the matching protected field,
   * which the getter returns unchanged.
   */
  public abstract void setType(@Nullable NUIBannerType type);

  @Nullable
  public NUIBannerType getType() {
    return mType;
  }

  public abstract void setBanner(@Nullable NXToyCommunityBanner banner);

  @Nullable
  public NXToyCommunityBanner getBanner() {
    return mBanner;
  }

  public abstract void setOrientation(@Nullable ObservableInt orientation);

  @Nullable
  public ObservableInt getOrientation() {
    return mOrientation;
  }

  public abstract void setMainBannerWidth(@Nullable ObservableInt mainBannerWidth);

  @Nullable
  public ObservableInt getMainBannerWidth() {
    return mMainBannerWidth;
  }

  @NonNull
  public static NuiCommunityBannerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityBannerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated item is also added to root; otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<NuiCommunityBannerItemBinding>inflateInternal(inflater, R.layout.nui_community_banner_item, root, attachToRoot, component);
  }

  @NonNull
  public static NuiCommunityBannerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityBannerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the caller must add the returned view to a parent itself.
    return ViewDataBinding.<NuiCommunityBannerItemBinding>inflateInternal(inflater, R.layout.nui_community_banner_item, null, false, component);
  }

  public static NuiCommunityBannerItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NuiCommunityBannerItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id checks that the view came from nui_community_banner_item before the cast.
    return (NuiCommunityBannerItemBinding)bind(component, view, R.layout.nui_community_banner_item);
  }
}

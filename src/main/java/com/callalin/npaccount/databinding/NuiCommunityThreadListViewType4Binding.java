/*
 * Declares the typed handle for the thread list layout nui_community_thread_list_view_type4. It
 * holds a RecyclerView for the threads, an icon and a text for the empty state, and one bindable
 * flag, isThreadEmpty. Instances come from inflate or bind, and the subclass switches the
 * visibility of the three views whenever the flag is set.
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
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

public abstract class NuiCommunityThreadListViewType4Binding extends ViewDataBinding {
  @NonNull
  public final ImageView emptyThreadIcon;

  @NonNull
  public final TextView emptyThreadText;

  @NonNull
  public final RecyclerView threadListRecyclerview;

  /**
   * Defaults to false until setIsThreadEmpty runs, which leaves the list shown and the empty
   * notice hidden on the first pass.
   */
  @Bindable
  protected boolean mIsThreadEmpty;

  protected NuiCommunityThreadListViewType4Binding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView emptyThreadIcon, TextView emptyThreadText,
      RecyclerView threadListRecyclerview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyThreadIcon = emptyThreadIcon;
    this.emptyThreadText = emptyThreadText;
    this.threadListRecyclerview = threadListRecyclerview;
  }

  /**
   * Implemented by the subclass, which stores the flag, marks it changed and schedules a rebind.
   */
  public abstract void setIsThreadEmpty(boolean isThreadEmpty);

  public boolean getIsThreadEmpty() {
    return mIsThreadEmpty;
  }

  /**
   * When attachToRoot is false, root only supplies layout parameters, and the caller must add the
   * returned root view.
   */
  @NonNull
  public static NuiCommunityThreadListViewType4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityThreadListViewType4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NuiCommunityThreadListViewType4Binding>inflateInternal(inflater, R.layout.nui_community_thread_list_view_type4, root, attachToRoot, component);
  }

  @NonNull
  public static NuiCommunityThreadListViewType4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityThreadListViewType4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<NuiCommunityThreadListViewType4Binding>inflateInternal(inflater, R.layout.nui_community_thread_list_view_type4, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from this same layout; the cast assumes the view came
   * from it.
   */
  public static NuiCommunityThreadListViewType4Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NuiCommunityThreadListViewType4Binding bind(@NonNull View view,
      @Nullable Object component) {
    return (NuiCommunityThreadListViewType4Binding)bind(component, view, R.layout.nui_community_thread_list_view_type4);
  }
}

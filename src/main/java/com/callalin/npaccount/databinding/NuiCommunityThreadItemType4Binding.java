/*
 * Declares the typed handle for the single-thread row layout nui_community_thread_item_type4. It
 * holds final references to ten views of that layout and two bindable inputs: a thread model and
 * an author string. Callers get an instance through inflate, which builds the view tree from the
 * layout, or through bind, which wraps a view that is already inflated. In both cases the concrete
 * subclass finds the views and passes them to the constructor. Values come in through the abstract
 * setters, and the subclass turns them into text and visibility on the views.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread;
import com.callalin.npaccount.R;

public abstract class NuiCommunityThreadItemType4Binding extends ViewDataBinding {
  @NonNull
  public final TextView boardTitle;

  @NonNull
  public final TextView date;

  @NonNull
  public final LinearLayout iconLayout;

  @NonNull
  public final ImageView mediaIcon;

  @NonNull
  public final ImageView pictureIcon;

  @NonNull
  public final TextView separator;

  @NonNull
  public final ImageView surveyIcon;

  @NonNull
  public final ConstraintLayout threadAuthorLayout;

  @NonNull
  public final View threadBorder;

  @NonNull
  public final TextView threadTitle;

  /**
   * The last thread passed to setThread, which may be null; the subclass reads it on each rebind.
   */
  @Bindable
  protected NXPCommunityThread mThread;

  /**
   * The last author passed to setThreadAuthor; the subclass shows it as the text of boardTitle.
   */
  @Bindable
  protected String mThreadAuthor;

  protected NuiCommunityThreadItemType4Binding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView boardTitle, TextView date, LinearLayout iconLayout,
      ImageView mediaIcon, ImageView pictureIcon, TextView separator, ImageView surveyIcon,
      ConstraintLayout threadAuthorLayout, View threadBorder, TextView threadTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.boardTitle = boardTitle;
    this.date = date;
    this.iconLayout = iconLayout;
    this.mediaIcon = mediaIcon;
    this.pictureIcon = pictureIcon;
    this.separator = separator;
    this.surveyIcon = surveyIcon;
    this.threadAuthorLayout = threadAuthorLayout;
    this.threadBorder = threadBorder;
    this.threadTitle = threadTitle;
  }

  /**
   * Implemented by the subclass, which stores the value, marks it changed and schedules a rebind.
   */
  public abstract void setThread(@Nullable NXPCommunityThread thread);

  @Nullable
  public NXPCommunityThread getThread() {
    return mThread;
  }

  public abstract void setThreadAuthor(@Nullable String threadAuthor);

  @Nullable
  public String getThreadAuthor() {
    return mThreadAuthor;
  }

  /**
   * Inflates with the default binding component. When attachToRoot is false, root only supplies
   * layout parameters, and the caller must add the returned root view itself.
   */
  @NonNull
  public static NuiCommunityThreadItemType4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityThreadItemType4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NuiCommunityThreadItemType4Binding>inflateInternal(inflater, R.layout.nui_community_thread_item_type4, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters from a container until it
   * is added somewhere.
   */
  @NonNull
  public static NuiCommunityThreadItemType4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityThreadItemType4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<NuiCommunityThreadItemType4Binding>inflateInternal(inflater, R.layout.nui_community_thread_item_type4, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from nui_community_thread_item_type4; the cast assumes
   * the view came from that layout.
   */
  public static NuiCommunityThreadItemType4Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NuiCommunityThreadItemType4Binding bind(@NonNull View view,
      @Nullable Object component) {
    return (NuiCommunityThreadItemType4Binding)bind(component, view, R.layout.nui_community_thread_item_type4);
  }
}

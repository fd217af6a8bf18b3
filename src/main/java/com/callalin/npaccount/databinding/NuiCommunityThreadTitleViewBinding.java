/*
 * Declares the typed handle for the layout nui_community_thread_title_view, holding final
 * references to its nine views. These are a title text, a back button, a go-board button, and a
 * page control with previous and next buttons plus current-page and last-page texts. Two bindable
 * inputs feed it: an ObservableInt for the current page and a plain int for the last page.
 * Instances are created through inflate or bind, and the abstract setters leave storing and
 * applying the values to a subclass.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

public abstract class NuiCommunityThreadTitleViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnBackBoard;

  @NonNull
  public final Button btnGoBoard;

  @NonNull
  public final TextView lastPageText;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final LinearLayout pageControllerLayout;

  @NonNull
  public final FrameLayout pageLayout;

  @NonNull
  public final TextView pageText;

  @NonNull
  public final ImageButton previousButton;

  @NonNull
  public final TextView titleText;

  /**
   * Held as an ObservableInt reference, so code that shares the same object can change the page
   * number without calling the setter again. Whether the views follow such changes depends on the
   * subclass.
   */
  @Bindable
  protected ObservableInt mCurrentPage;

  /**
   * A plain int, so a new last page reaches the views only through setLastPage; it defaults to 0.
   */
  @Bindable
  protected int mLastPage;

  protected NuiCommunityThreadTitleViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton btnBackBoard, Button btnGoBoard, TextView lastPageText,
      ImageButton nextButton, LinearLayout pageControllerLayout, FrameLayout pageLayout,
      TextView pageText, ImageButton previousButton, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBackBoard = btnBackBoard;
    this.btnGoBoard = btnGoBoard;
    this.lastPageText = lastPageText;
    this.nextButton = nextButton;
    this.pageControllerLayout = pageControllerLayout;
    this.pageLayout = pageLayout;
    this.pageText = pageText;
    this.previousButton = previousButton;
    this.titleText = titleText;
  }

  /**
   * Implemented by the subclass; null is allowed by the annotation.
   */
  public abstract void setCurrentPage(@Nullable ObservableInt currentPage);

  @Nullable
  public ObservableInt getCurrentPage() {
    return mCurrentPage;
  }

  public abstract void setLastPage(int lastPage);

  public int getLastPage() {
    return mLastPage;
  }

  /**
   * When attachToRoot is false, root only supplies layout parameters, and the caller must add the
   * returned root view.
   */
  @NonNull
  public static NuiCommunityThreadTitleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityThreadTitleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NuiCommunityThreadTitleViewBinding>inflateInternal(inflater, R.layout.nui_community_thread_title_view, root, attachToRoot, component);
  }

  @NonNull
  public static NuiCommunityThreadTitleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NuiCommunityThreadTitleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<NuiCommunityThreadTitleViewBinding>inflateInternal(inflater, R.layout.nui_community_thread_title_view, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from nui_community_thread_title_view; the cast assumes
   * the view came from that layout.
   */
  public static NuiCommunityThreadTitleViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NuiCommunityThreadTitleViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (NuiCommunityThreadTitleViewBinding)bind(component, view, R.layout.nui_community_thread_title_view);
  }
}
